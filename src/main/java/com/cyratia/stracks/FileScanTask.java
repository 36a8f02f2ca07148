/*
 * Keeps the owner's animationRunning flag in step with an animation and, when the animation ends,
 * runs an optional action 500 ms later through the owner's handler.
 */
package com.cyratia.stracks;

import android.view.animation.Animation;

final class FileScanTask implements Animation.AnimationListener {
	final Runnable action;
	final sTracksBasic owner;

	FileScanTask(sTracksBasic owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The flag is cleared at the end even when there is no action to run.
		this.owner.animationRunning = false;
		if (this.action != null)
			this.owner.handler.postDelayed(this.action, 500L);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.owner.animationRunning = true;
	}
}
