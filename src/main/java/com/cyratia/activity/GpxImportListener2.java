/*
 * Writes each point read from a track file to a GPX writer and keeps its own count in pointCount.
 * When a progress dialog is present, every 100th point posts ProgressStepRunnable step 0 to the UI
 * handler. onFinish logs the total, finishes and closes the writer, then posts step 1.
 */
package com.cyratia.activity;

import android.location.Location;

import app.dialog.ProgressDialog;
import app.util.ProtocolCodes;

import dalvofen.GpxWriter;
import dalvofen.TrackReader;

import java.io.File;

final class GpxImportListener2 extends TrackReader {
	final TrackListActivity activity;
	final ProgressDialog progress;
	final GpxWriter writer;
	final int flag;
	int pointCount;
	
	@Override
	public boolean onLocation(Location location, double distance, double bearing, double elevDiff, int numSat, int dop, int tfix, int quality) {
	    // pointCount starts at 0, so the first progress post comes at the 100th point.
	    pointCount++;
	    if (progress != null & (pointCount % 100 == 0)) activity.uiHandler.post(new ProgressStepRunnable(this, 0));

	    // write TrackPoint to gpx_file
	    double lon = location.getLongitude();
	    double lat = location.getLatitude();
	    double elev = location.getAltitude();
	    long millis = location.getTime();
	    // Only time, position, elevation, bearing, satellite count and dop reach the writer;
	    // distance, elevDiff, tfix and quality are not written.
	    writer.addPoint(millis, lon, lat, elev, bearing, numSat, dop);
	    
	    return true;
	}
	
	GpxImportListener2(TrackListActivity activity, File file, ProgressDialog progress, GpxWriter writer, int flag) {
	    super(file);
	    pointCount = 0;
	    this.activity = activity;
	    this.progress = progress;
	    this.writer = writer;
	    this.flag = flag;
	}
	
    @Override
    public void onLog(String status) {
	    activity.logMessage(status);
    }
    
    @Override
    public void onFinish() {
	    activity.logMessage(ProtocolCodes.startBuilder("import_gpx: ").append(pointCount).append(" points.").toString());
	    writer.finish();
	    writer.close();
	    if (progress != null) activity.uiHandler.post(new ProgressStepRunnable(this, 1));
    }
}
