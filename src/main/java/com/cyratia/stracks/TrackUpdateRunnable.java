/*
 * Runs one step of TrackLoadTask on the UI thread, picked by kind. Each step uses the task's
 * track, stats reader or progress widgets.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * UI-thread steps for TrackLoadTask: 0 resets the views, 1 posts progress, 3 replays the log, any
 * other kind finishes loading.
 */
final class TrackUpdateRunnable implements Runnable
{
	final TrackLoadTask task;
	public final int kind;

	public TrackUpdateRunnable(TrackLoadTask task, int kind) {
		this.kind = kind;
		this.task = task;
	}
	
	@Override
	public final void run() {
		switch (this.kind) {
		case 0:
			task.track.resetTrackData();
			task.track.resetTrackViews();
			break;
		case 1:
			// Progress goes through one more post, as a ProgressTextUpdater holding the log's
			// point count.
			task.track.handler.post(new ProgressTextUpdater(task.stats.getPointCount(), task.progressBar, task.statusView, task.track));
			break;
		case 3:
			task.replay();
			break;
		default:
			task.track.mapView.setRotation(0.0f);
			// The bounds are reset and then recomputed before the overlay and the map redraw.
			task.track.mapOverlay.resetBounds();
			task.track.mapOverlay.updateBounds();
			task.track.mapOverlay.refresh();
			task.track.mapView.postInvalidate();
			task.track.refreshLayout();
			task.track.loadingIndicator.setVisibility(View.GONE);
			task.dialog.dismiss();
		}
	}
}
