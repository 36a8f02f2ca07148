package com.cyratia.activity;

/**
 * Sets the owner's progress on the UI thread; kind 0 uses the current value, any other kind the
 * final value.
 */
final class ProgressStepRunnable implements Runnable {
	public final int kind;
	final TrackTaskHolder owner;

	public ProgressStepRunnable(TrackTaskHolder owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch(this.kind) {
			case 0:
				owner.target.updateProgress(owner.value);
				break;
			default:
				owner.target.updateProgress(owner.finalValue);
				break;
		}
	}
}
