package com.cyratia.activity;

import android.view.View;

import app.dialog.DialogCallback;

/**
 * Popup menu bound to the owner of a waypoint map screen; an item is a map layer name.
 */
final class WayPointMapPopupMenu extends DialogCallback {
	final WayPointMapActivity activity;

	@Override
	public final void onItemClick(View view, int position, int itemId) {
		activity.mapView.setMapSource(getItemLabel(itemId));
		activity.mapView.invalidate();
	}

	WayPointMapPopupMenu(final WayPointMapActivity activity) {
		super(activity);
		this.activity = activity;
	}
}
