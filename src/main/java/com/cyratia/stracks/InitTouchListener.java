/*
 * Forwards touches to the sTracksInit screen. Kind 0 reports any touch and consumes it, while
 * other kinds track the press state from down and up actions.
 */
package com.cyratia.stracks;

import android.view.MotionEvent;
import android.view.View;

final class InitTouchListener implements View.OnTouchListener
{
	final sTracksInit init;
	public final int kind;

	public InitTouchListener(final sTracksActivity activity, final int kind) {
		this.kind = kind;
		this.init = activity;
	}
	
	@Override
	public final boolean onTouch(View v, final MotionEvent event) {
		switch (this.kind) {
		case 0:
			InitTouchListener.this.init.onScreenTouched();
			return true;
		default:
			// Actions 0 and 1 are down and up; returning false lets the view still handle the
			// event.
			if (event.getAction() == 0) {
				InitTouchListener.this.init.touching = true;
			}
			if (event.getAction() == 1) {
				InitTouchListener.this.init.touching = false;
			}
			InitTouchListener.this.init.updateTouchState();
			return false;
		}
	}
}
