/*
 * Turns byte-count callbacks into dialog updates posted to the activity's handler, with all values
 * divided by 10; kind only picks which runnable class carries the update.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;
import app.net.ProgressCallback;

final class WayPointProgressListener extends ProgressCallback {
	public final int kind;
	final WayPointListActivity activity;
	final ProgressDialog progressDialog;

	int lastStep = 0;

	public WayPointProgressListener(WayPointListActivity activity, ProgressDialog progressDialog, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void onStepProgress(int progress, int total) {
		switch(kind) {
			case 0:
				// Posts only when the tenth changes, e.g. progress 5678 gives step 567. lastStep
				// starts at 0, so progress below 10 posts nothing.
				int step0 = progress / 10;
				if(step0 != lastStep) {
					activity.handler.post(new ProgressUpdateRunnable(this, step0, 1));
					lastStep = step0; }
				break;
			default:
				int step1 = progress / 10;
				if(step1 != lastStep) {
					activity.handler.post(new WayPointProgressRunnable(this, step1, 1));
					lastStep = step1; }
				break;
		}
	}

	@Override
	public final void onTotalBytes(int total) {
		switch(kind) {
			case 0:
				// A total of 12345 sets a maximum of 1234 and resets progress to zero, matching
				// the divided steps.
				int n0 = total / 10;
				activity.logMessage("total bytes: " + total);
				activity.handler.post(new ProgressUpdateRunnable(this, n0, 0));
				break;
			default:
				int n1 = total / 10;
				activity.logMessage("total bytes: " + total);
				activity.handler.post(new WayPointProgressRunnable(this, n1, 0));
				break;
		}
	} 
}
