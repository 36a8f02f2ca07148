package com.cyratia.activity;

import app.stats.BackgroundTask;

/**
 * Background upload of the waypoint files a WayPointExportTask holds (kind 1, the one kind its
 * caller starts): sends them through the list activity's account store, then dismisses the
 * progress dialog on the UI thread.
 */
final class WayPointFileTask extends BackgroundTask {
	public final int kind;
	final Object target;

	public WayPointFileTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void doWork() {
		// The target must be a WayPointExportTask; anything else fails this cast.
		WayPointExportTask task = (WayPointExportTask) this.target;
		task.activity.uploadWaypointFiles(task.files, task.progressDialog);
		// This is posted only after the upload call returns, so the follow-up waits until sending
		// is done.
		task.activity.handler.post(new SwitchRunnable(3, this));
	}
}
