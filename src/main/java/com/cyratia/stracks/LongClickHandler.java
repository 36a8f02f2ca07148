/*
 * Long-press handler that always consumes the press. Kind 0 vibrates, hides the overlay and, when
 * neither locked nor in edit mode, acts as button 7; other kinds open the developer menu, but only
 * in debug mode.
 */
package com.cyratia.stracks;

import android.view.View;

final class LongClickHandler implements View.OnLongClickListener {
	public final int kind;
	final sTracksInit target;

	public LongClickHandler(sTracksActivity sTracksActivity, int i) {
		this.kind = i;
		this.target = sTracksActivity;
	}

	@Override
	public final boolean onLongClick(View view) {
		switch (kind) {
		case 0:
			target.vibrate();
			target.overlayVisible = false;
			target.updateOverlay();
			if (!target.locked && !target.editMode) {
				target.onButtonClicked(7);
			}
			return true;
		default:
			if (sTracksRoot.debugMode) {
				target.vibrate();
				target.showDeveloperMenu();
			}
			return true;
		}
	}
}
