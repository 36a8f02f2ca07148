/*
 * Applies a progress change to the listener's dialog: kind 0 sets value as the maximum and resets
 * progress to zero, and any other kind sets value as the current progress.
 */
package com.cyratia.activity;

final class ProgressUpdateRunnable implements Runnable {
	public final int kind;
	final WayPointProgressListener target;
	final int value;

	public ProgressUpdateRunnable(WayPointProgressListener target, int value, int kind) {
		this.kind = kind;
		this.target = target;
		this.value = value;
	}

	@Override
	public final void run() {
		switch(kind) {
			case 0:
				target.progressDialog.setMaxProgress(value);
				target.progressDialog.updateProgress(0);
				break;
			default:
				target.progressDialog.updateProgress(value);
				break;
		 }
	 }

}
