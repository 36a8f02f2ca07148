/*
 * Applies a progress update to an ImportProgressListener's target: kind 0 sets the maximum to
 * value and resets progress to 0, while any other kind sets progress to value only when it differs
 * from the owner's lastValue.
 */
package com.cyratia.activity;

final class ListRefreshRunnable implements Runnable {
	final ImportProgressListener owner;
	final int value;
	public final int kind;
	public ListRefreshRunnable(ImportProgressListener owner, int value, int kind) {
		this.kind=kind;
		this.owner=owner;
		this.value=value;
	}
	@Override
	public final void run() {
		switch (this.kind) {
		case 0:
			this.owner.target.setProgressMax(this.value);
			this.owner.target.setProgress(0);			
			break;
		default:
			int newStep=this.value;
			ImportProgressListener job=this.owner;
			if (newStep != job.lastValue) {
				job.target.setProgress(newStep);
				job.lastValue=newStep;
			}
		}
	}
}
