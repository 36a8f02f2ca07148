/*
 * Carries two ints to the UI thread. The kind picks the owner type: 2 for MapView tile downloads,
 * 1 for a BackgroundTask's download dialog, and anything else for BitmapSendTask.
 */
package com.cyratia.stracks;

import app.util.ProtocolCodes;

final class PostRunnable implements Runnable {
	final int kind;
	final Object owner;
	final int first;
	final int second;

	public PostRunnable(int first, int second, int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		switch (this.kind) {
		case 2: // MapView
			// A negative first value only moves the bar to second. Otherwise a new zoom level
			// starts: (5, 120) sets the map source as title, "Zoom Level 5", max 120 and progress
			// 0.
			if (this.first < 0) {
				((MapView) this.owner).layout.downloadDialog
						.setProgress(second);
			} else {
				((MapView) this.owner).layout.downloadDialog
						.setTitle(((MapView) this.owner).layout.mapView.getMapSource());
				((MapView) this.owner).layout.downloadDialog
						.setMessage(ProtocolCodes.startBuilder("Zoom Level ")
								.append(this.first).toString());
				((MapView) this.owner).layout.downloadDialog
						.setMax(second);
				((MapView) this.owner).layout.downloadDialog
						.setProgress(0);
			}
			break;

		// The order is reversed from kind 2: first is the maximum and second the zoom level.
		case 1: // UpdateCheckTask
			((DialogActionListener2) ((BackgroundTask) this.owner).target).owner.downloadDialog
					.setMax(this.first);
			((DialogActionListener2) ((BackgroundTask) this.owner).target).owner.downloadDialog
					.setProgress(0);
			((DialogActionListener2) ((BackgroundTask) this.owner).target).owner.downloadDialog
					.setMessage(ProtocolCodes.startBuilder("Zoom Level ")
							.append(this.second).toString());
			break;

		// first is the progress in kilobytes; both values appear in the log line.
		default: // BitmapSendTask
			((BitmapSendTask) this.owner).basic
					.logMessage(((BitmapSendTask) this.owner).basic.formatSafe(
							"%3d / %d kb", this.first, this.second));
			((BitmapSendTask) this.owner).progress.setProgress(this.first);
		}
	}
}
