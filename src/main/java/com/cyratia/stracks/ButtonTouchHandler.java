package com.cyratia.stracks;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a menu-bar entry (kind 0 and 2 the texts, 1 the icon) while it is pressed; the click
 * itself goes to the view's click listener.
 */
final class ButtonTouchHandler implements View.OnTouchListener {
	public final int kind;

	ButtonTouchHandler(int kind) {
		this.kind = kind;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setAlpha(0.5f);
			break;
		case MotionEvent.ACTION_UP:
		// Cancel restores the alpha too, so a drag off the entry doesn't leave it dimmed.
		case MotionEvent.ACTION_CANCEL:
			view.setAlpha(1.0f);
			break;
		}
		// Returning false lets the click listener still receive the touch.
		return false;
	}
}
