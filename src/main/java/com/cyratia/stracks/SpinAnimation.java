/*
 * Turns the view through a full circle about its own center, where pivot type 1 is relative to
 * self at 0.5, and moves a progress bar in step with the animation time.
 */
package com.cyratia.stracks;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

final class SpinAnimation extends RotateAnimation {
	final sTracksBasic owner;
	final int maxProgress;

	SpinAnimation(sTracksBasic owner, int total) {
		super(0, 360, 1, 0.5f, 1, 0.5f);
		this.owner = owner;
		this.maxProgress = total;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Stopping needs interpolatedTime above 0, so it acts after the first frame; then the
		// animation is cleared and the bar filled.
		if (this.owner.stopAnimation && interpolatedTime > 0f) {
			this.owner.spinnerView.clearAnimation();
			this.owner.spinnerProgress.setProgress(this.maxProgress);
		}
		else
			this.owner.spinnerProgress.setProgress((int) (interpolatedTime * this.maxProgress));
	}
}
