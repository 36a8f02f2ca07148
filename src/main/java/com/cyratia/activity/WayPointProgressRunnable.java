/*
 * Applies a posted update to the listener's dialog: kind 0 takes value as the new maximum and
 * zeroes progress, and other kinds set value as the current progress.
 */
package com.cyratia.activity;

final class WayPointProgressRunnable implements Runnable {

	public final int kind;
	final WayPointProgressListener owner;
	final int value;

	public WayPointProgressRunnable(WayPointProgressListener owner, int value, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() {
		switch(kind) {
			case 0:
				owner.progressDialog.setMaxProgress(value);
				owner.progressDialog.updateProgress(0);
				break;
			default:
				owner.progressDialog.updateProgress(value);
				break;
		 }
	 }
}
