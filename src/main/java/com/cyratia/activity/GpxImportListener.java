/*
 * Receives each parsed GPX point from the reader it extends, keeps a running distance and a
 * filtered ascent, and writes the point with those totals to the FileStore sink. Progress goes
 * through the activity's uiHandler once per point when a progress bar exists, and once more on
 * completion.
 */
package com.cyratia.activity;

import android.location.Location;
import android.widget.ProgressBar;

import dalvofen.FileStore;
import dalvofen.GpxReader;
import dalvofen.TrackPoint;

import java.io.File;

final class GpxImportListener extends GpxReader {
	final TrackListActivity activity;
	final int pointStride;
	final ProgressBar progressBar;
	final FileStore sink;

	double distance = 0;
	double ascent = 0;
	double lastAltitude = 0;
	Location lastLocation = null;

	int pointCount = 0;

	GpxImportListener(TrackListActivity activity, File file, ProgressBar progressBar, FileStore sink, int stride) {
		super(file);
		this.activity = activity;
		this.progressBar = progressBar;
		this.sink = sink;
		this.pointStride = stride;
	}

	@Override
	public final void onLocation(Location location, int hr, int vertspeed) {
		pointCount++;

    	if (progressBar != null) {
    		activity.uiHandler.post(new ProgressUpdater(this, 0)); }

		if(lastLocation != null) 
			distance += location.distanceTo(lastLocation);

		double alt = location.getAltitude();

		if(lastLocation == null) {
			lastAltitude = alt; }
		else {
			// Ascent counts only changes of more than 2 from the last kept altitude, and only
			// climbs; e.g. 100, 101.5, 103, 102 adds 3 and keeps 103 as the baseline.
			double delta = alt - lastAltitude;
			if(Math.abs(delta) > 2) {
				if(delta> 0) ascent += delta;
				lastAltitude = alt; }}

		TrackPoint pt = new TrackPoint(location, distance, ascent, hr, vertspeed, 0, 0);
		sink.writePoint(pt);

		// Set last so the next point measures distance and altitude against this one.
		lastLocation = location;
	}

	@Override
	public final void onComplete() {
		activity.logMessage("import_gpx: " + pointCount + " points.");
		activity.uiHandler.post(new ProgressUpdater(this, 1));
	}

	@Override
	public final void onLog(String message) {
		activity.logMessage(message);
	}
}
