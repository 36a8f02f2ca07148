/*
 * Loads a saved track in the background and replays its GPS log on the UI thread. doWork
 * optionally posts a view reset, waits 500 ms, loads trackFile when it exists, waits again, then
 * posts the replay through TrackUpdateRunnable kind 3. replay reads the log, posts progress, logs
 * totals and resumes or stops recording. Two seconds later it posts the step that redraws the map
 * and closes the dialog.
 */
package com.cyratia.stracks;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import dalvofen.GpsLogReader;
import app.stats.BackgroundTask;

import java.io.File;

final class TrackLoadTask extends BackgroundTask
{
	final sTracksTrack track;
	final boolean resuming;
	final File trackFile;
	final GpsLogReader stats;
	final ProgressBar progressBar;
	final TextView statusView;
	final CustomDialogFragment dialog;

	TrackLoadTask(final sTracksTrack track, final boolean resuming, final File trackFile, final GpsLogReader stats, final ProgressBar progressBar, final TextView statusView, final CustomDialogFragment dialog) {
		this.track = track;
		this.resuming = resuming;
		this.trackFile = trackFile;
		this.stats = stats;
		this.progressBar = progressBar;
		this.statusView = statusView;
		this.dialog = dialog;
	}
	
	@Override
	public final void doWork() {
		// A resumed track starts from cleared data and views.
		if (this.resuming) {
			this.track.handler.post(new TrackUpdateRunnable(this, 0));
		}
		long wait = 500L;
		try {
			// An interrupted sleep is ignored and loading goes on.
			Thread.sleep(wait);
		}
		catch (InterruptedException ex) {}
		// A null or missing file skips the load, but the replay is still posted.
		if (this.trackFile != null && this.trackFile.exists()) {
			this.track.loadTrack(this.trackFile, false);
			try {
				Thread.sleep(wait);
			}
			catch (InterruptedException ex2) {}
		}
		// The replay and the steps after it update the views, so they run on the UI thread.
		this.track.handler.post(new TrackUpdateRunnable(this, 3));
	}

	/** Replays the GPS log into the track, then resumes or stops recording. */
	final void replay() {
		this.stats.read();
		this.track.handler.post(new TrackUpdateRunnable(this, 1));
		this.track.logMessage("");
		this.track.logMessage("Loading GPS finished");
		this.track.logMessage("track length  = " + this.stats.getPointCount());
		this.track.logMessage("total time    = " + this.track.formatDuration((long) this.track.totalTime));
		this.track.logMessage("break time    = " + this.track.formatDuration(this.track.breakTime));
		this.track.logMessage("current break = " + this.track.formatDuration(this.track.currentBreak));
		this.track.logMessage("ascent(gps)   = " + this.track.formatSafe("%.2f", this.track.ascentTracker.getAscent(0)));
		this.track.logMessage("ascent(srtm3) = " + this.track.formatSafe("%.2f", this.track.ascentTracker.getAscent(1)));
		this.track.logMessage("ascent(baro)  = " + this.track.formatSafe("%.2f", this.track.ascentTracker.getAscent(2)));
		this.track.logMessage("");
		// When resuming, the service is given the log's track name and activeTrack is restored
		// from savedTrack; otherwise both are cleared and recording stops.
		if (this.resuming) {
			this.track.sendServiceCommand("resume", this.stats.getTrackName(), null);
			this.track.activeTrack = this.track.savedTrack;
		}
		else {
			this.track.activeTrack = null;
			this.track.savedTrack = null;
			this.track.stopRecording();
		}
		this.track.loadingTrack = false;
		// The final step comes 2000 ms later, after loadingTrack has been cleared.
		this.track.handler.postDelayed(new TrackUpdateRunnable(this, 2), 2000L);
	}
}
