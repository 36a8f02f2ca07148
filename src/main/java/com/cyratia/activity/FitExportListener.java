/*
 * Passes each location from a track reader into a FIT writer. Each point becomes a record, each
 * onProgress a pause, onClose a lap end and onFinish the session end. Points are counted in the
 * activity's downloadedBytes field, and a SwitchRunnable 1 is posted to the UI handler every 100th
 * point when a progress dialog is present.
 */
package com.cyratia.activity;

import android.location.Location;

import app.dialog.ProgressDialog;

import dalvofen.FitWriter;
import dalvofen.TrackReader;

import java.io.File;

final class FitExportListener extends TrackReader {
	final TrackListActivity activity;
	final FitWriter writer;
	final ProgressDialog progress;
	
	@Override
	public boolean onLocation(Location location, double distance, double bearing, double elevDiff, int numSat, int dop, int tfix, int quality) {
	    // downloadedBytes lives on the activity, so the count continues from whatever value it
	    // already holds.
	    activity.downloadedBytes++;
	    if (progress != null && (activity.downloadedBytes % 100 == 0)) activity.uiHandler.post(new SwitchRunnable(1, this));

	    long millis = location.getTime();
	    double lon = location.getLongitude();
	    double lat = location.getLatitude();
	    double elev = location.getAltitude();
	    float speed = (float) distance;
	    float bear = (float) bearing;
	    int power = (int) elevDiff;
	    writer.addRecord(millis, lon, lat, (float) elev, speed, bear, power, numSat, dop, tfix, quality);
	    return true;
	}
	
    @Override
    public void onLog(String status) {
	    activity.logMessage(status);
    }
    
    @Override
    public void onProgress(int kind, long duration) {
	    // The kind argument is not used; only the duration is written, as a pause.
	    writer.addPause(duration);
    }
    
	@Override
	public void onClose() {
	    writer.endLap();
	}
	
	@Override
	public void onFinish() {
	    activity.logMessage("export_fit: 0 points.");
	    writer.endSession();
	}	
	
	FitExportListener(TrackListActivity activity, File file, FitWriter writer, ProgressDialog progress) {
	    super(file);
	    this.activity = activity;
	    this.writer = writer;
	    this.progress = progress;
	}

}
