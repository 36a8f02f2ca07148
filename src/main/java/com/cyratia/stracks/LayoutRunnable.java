package com.cyratia.stracks;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Mode 2 and the default set the lock button's icon (pager locked, unlocked), mode 1 shows the view that blocks the screen, mode 0 scrolls to the top.
 */
final class LayoutRunnable implements Runnable {
	final sTracksLayout owner;
	public final int mode;

	@Override
	public final void run() {
		switch (this.mode) {
		case 2:
			Drawable btOn = this.owner.getDrawable(2131099766);
        	this.owner.lockButton.setImageDrawable(btOn);
			break;
			
		case 1:
			this.owner.screenBlockedView.setVisibility(View.VISIBLE);
			owner.getWindow();
			break;
			
		case 0:
			this.owner.chartScrollView.smoothScrollTo(0, 0);
			break;
			
		default:
			Drawable btOff = this.owner.getDrawable(2131099765);
        	this.owner.lockButton.setImageDrawable(btOff);
		}
	}

	public LayoutRunnable(sTracksLayout owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

}
