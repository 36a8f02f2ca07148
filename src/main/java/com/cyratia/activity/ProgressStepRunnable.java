/*
 * Runnable that sends the owner's pointCount to its progress display for kind 0, and the owner's
 * flag value for any other kind.
 */
package com.cyratia.activity;

final class ProgressStepRunnable implements Runnable {
	public final int kind;
	final GpxImportListener2 owner;

	public ProgressStepRunnable(GpxImportListener2 owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch(this.kind) {
			case 0:
				owner.progress.updateProgress(owner.pointCount);
				break;
			default:
				owner.progress.updateProgress(owner.flag);
				break;
		}
	}
}
