/*
 * Runnable that refreshes the track list adapter and then shows or hides the activity's progress
 * bar; hiding uses INVISIBLE, so the bar keeps its layout space.
 */
package com.cyratia.activity;

import android.view.View;

final class TrackListVisibilityUpdate implements Runnable {
	final TrackListActivity activity;
	final boolean visible;

	TrackListVisibilityUpdate(final TrackListActivity activity, final boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public final void run() {
		activity.trackAdapter.notifyDataSetChanged();
		if (visible) activity.progressBar.setVisibility(View.VISIBLE);
		else activity.progressBar.setVisibility(View.INVISIBLE);
	}
}
