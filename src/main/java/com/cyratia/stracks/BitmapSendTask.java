/*
 * Shows a transfer's progress in kilobytes on a progress dialog through the owner's handler: the
 * total size sets the dialog's maximum, and progress callbacks post a log line and a progress
 * update.
 */
package com.cyratia.stracks;

import app.dialog.ProgressDialog;
import app.net.ProgressCallback;

final class BitmapSendTask extends ProgressCallback {
	final sTracksBasic basic;
	final ProgressDialog progress;
    int lastKb = 0;

	BitmapSendTask(sTracksActivity basic, ProgressDialog progress) {
		this.basic = basic;
		this.progress = progress;
	}

	@Override
	public final void onProgress(int total, int fetched) {
		// A post happens only when the kilobyte count changes; totals of 2048 and then 2500 both
		// give 2, so the second call returns early.
		final int kb = total / 1024;
		final int lastKb = fetched / 1024;
		if (kb == this.lastKb)
			return;
		this.basic.handler.post(new PostRunnable(kb, lastKb, 0, this));
		this.lastKb = kb;
	}

	@Override
	public final void onTotalSize(int total) {
		final int kb = total / 1024;
		this.basic.logMessage("total bytes: " + total);
		this.basic.handler.post(new ProgressUpdateRunnable(this, kb));
	}
}
