package com.cyratia.stracks;

import android.os.Bundle;
import android.view.MotionEvent;

import java.io.File;

import app.dialog.ProgressDialog;
import app.map.TileMapView;
import app.map.TouchGestureHandler;

final class MapView extends TileMapView {
	
	final sTracksLayout layout;
	TouchGestureHandler touchHandler;
	
	MapView(sTracksActivity layout, sTracksActivity owner,
			String name, File file) {
		super(owner, name, file);
		this.layout = layout;
		touchHandler = new MapTouchListener(layout);
	}
	
	@Override
	public boolean shouldContinueDownload(int tilesReceived, int availableTiles) {
		// Downloading continues only while the download dialog exists and is open; closing it
		// stops the download.
		if (this.layout.downloadDialog != null && this.layout.downloadDialog.isProgressOpen()) {
			layout.handler.post(new PostRunnable(tilesReceived, availableTiles, 2, this));
			return true;
		}
		return false;
	}
	
	@Override
	public ProgressDialog getProgress() {
		return new ProgressDialog(this.layout);
	}

	@Override
	public void showStatus(String msg, int color) {
		// Status and attribution are posted to the UI thread through modes 0 and 1 of
		// LabelRunnable.
		this.layout.handler.post(new LabelRunnable(this, msg, color, 0));
	}

	@Override
	public void showAttribution(String msg, int color) {
		this.layout.handler.post(new LabelRunnable(this, msg, color, 1));
	}

	@Override
	public void showToast(String msg) {
		this.layout.showStatus(msg);
	}

	@Override
	public void onPanEnd() {
	}
	
	@Override
	public void onPanStart() {
	}

	@Override
	public boolean handleGesture(MotionEvent event) {
		// Gestures go to MapTouchListener with no view argument.
		return touchHandler.onTouch(null, event);
	}

	/** While the pager is locked, the map keeps horizontal drags from it. */
	boolean pagerEnabled = true;

	final void setPagerEnabled(boolean enabled) {
		pagerEnabled = enabled;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return !pagerEnabled;
	}

	final void restoreState(Bundle state) {
		if (state != null) setRotation(state.getFloat("rotation"));
	}

	/** The map fetches tiles only while its page is shown. */
	final void setActive(boolean active) {
		setDownloadEnabled(active);
	}

	@Override
	public void logDebug(String log) {
		// TileMapView's constructor logs before this.layout is set; the context is the same activity.
		((sTracksLayout) getContext()).logMessage(log);
	}
}
