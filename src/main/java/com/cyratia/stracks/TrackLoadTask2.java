package com.cyratia.stracks;

import app.stats.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the course picked in the track list (request 9002/9008, "extra_course": 2 when picked
 * reversed) off the UI thread, and hands it to DataService as current_course.trk to follow.
 */
final class TrackLoadTask2 extends BackgroundTask {
	final sTracksActivity activity;
	final File courseFile;
	final int distance;

	TrackLoadTask2(sTracksActivity activity, File courseFile, int distance) {
		this.activity = activity;
		this.courseFile = courseFile;
		this.distance = distance;
	}

	@Override
	public final void doWork() {
		// Shown first; the service is told only after the copy ends, so it reads a complete file.
		this.activity.loadTrack(this.courseFile, true);
		try (InputStream in = new FileInputStream(this.courseFile);
				OutputStream out = new FileOutputStream(this.activity.currentCourseFile)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		} catch (IOException e) {
			// A failed copy is only logged; the service is still told to load.
			this.activity.logMessage(e.toString());
		}
		this.activity.sendServiceCommand("load_current_course", this.distance == 2 ? "reverse" : "", null);
	}
}
