package com.cyratia.stracks;

import android.view.View;

/**
 * Taps on the title bar: kind 0 (the clock) goes back to the first page, kind 1 (the cloud
 * button) opens the track list.
 */
final class PageClickListener implements View.OnClickListener {
	public final int kind;
	final sTracksActivity activity;

	PageClickListener(sTracksActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Only kind 0 is tested; every other kind, not only 1, opens the track list.
		switch (this.kind) {
		case 0:
			this.activity.selectPage(0);
			return;
		default:
			this.activity.openTrackList();
		}
	}
}
