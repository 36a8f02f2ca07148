/*
 * Sets up the activity's progress dialog for Strava upload polling: kind 0 makes it a percentage
 * bar out of 100 starting at 10, which matches the first poll step, and other kinds fill it to
 * 100.
 */
package com.cyratia.activity;

final class StravaStatusRunnable implements Runnable {
	public final int kind; // 0: init, 1: ready
	final StravaUploadTask owner;

	public StravaStatusRunnable(StravaUploadTask owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch(kind) {
			case 0:
				owner.activity.progressDialog.setMessage("Strava Upload Status ...");
				owner.activity.progressDialog.setMaxProgress(100);
				owner.activity.progressDialog.setProgressFormat("%3d %%");
				owner.activity.progressDialog.updateProgress(10);
				break;
			default:
				owner.activity.progressDialog.updateProgress(100);
				break;
		}
	}
}
