package com.cyratia.stracks;

import app.stats.BackgroundTask;

import java.io.File;

/**
 * Loads the course picked in the track list (request 9002/9008, "extra_course") off the UI
 * thread; the course's own distance and ascent replace the distance the list sent with it.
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
		this.activity.loadTrack(this.courseFile, true);
	}
}
