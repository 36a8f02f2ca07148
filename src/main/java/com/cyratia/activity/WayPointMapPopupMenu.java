package com.cyratia.activity;

import app.dialog.DialogCallback;

/**
 * Popup menu bound to the owner of a waypoint map screen.
 */
final class WayPointMapPopupMenu extends DialogCallback {
	WayPointMapPopupMenu(final WayPointMapActivity activity) {
		super(activity);
	}
}
