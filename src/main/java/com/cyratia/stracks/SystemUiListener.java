package com.cyratia.stracks;

import android.view.View;

/**
 * Takes the decor view's system bar visibility changes; the main screen keeps its layout, so
 * nothing follows from them.
 */
final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
	}
}
