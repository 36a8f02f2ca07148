package com.cyratia.stracks;

import android.view.View;

import app.dialog.DialogCallback;

/**
 * The first two item ids after baseId open the offline tile download and the custom layer URL
 * dialogs; every other id is taken as a map type name.
 */
final class LayerPopup extends DialogCallback {
	final MainMenuClickListener listener;
	final int baseId;

	@Override
	public final void onItemClick(View view, int position, int itemId) {

		if (itemId == this.baseId + 0) {
			this.listener.owner.showTileDownloadDialog();
			return;
		}
		if (itemId == this.baseId + 1) {
			this.listener.owner.showWebUrlDialog();
			return;
		}
		
		// map type
		String name = getItemLabel(itemId);
		// The map type change is redrawn, laid out, then saved to layout and config before the
		// popup hides.
		this.listener.owner.setMapType(name);
		this.listener.owner.mapView.invalidate();
		this.listener.owner.refreshLayout();
		this.listener.owner.saveLayout();
		this.listener.owner.saveConfig(true);
		hide();
	}

	LayerPopup(MainMenuClickListener listener, sTracksLayout owner, int baseId) {
		super(owner);
		this.listener = listener;
		this.baseId = baseId;
	}
}
