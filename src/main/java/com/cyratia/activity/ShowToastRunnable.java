/*
 * Shows message as a black-text toast on the toast_background drawable, built from the activity's
 * activity context, and is posted to the UI handler to run.
 */
package com.cyratia.activity;

import android.graphics.Color;

import app.dialog.CustomToast;

import com.cyratia.stracks.R;

final class ShowToastRunnable implements Runnable {
	public final int kind;
	final TrackListActivity activity;
	final String message;

	public ShowToastRunnable(int kind, TrackListActivity activity, String message) {
		this.kind = kind;
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		switch(kind) {
			case 0:
				CustomToast toast = new CustomToast(activity.activity, message, R.drawable.toast_background);
				toast.setTextColor(Color.BLACK);
				toast.show();
				break;
			default:
				CustomToast toast2 = new CustomToast(activity.activity, message, R.drawable.toast_background);
				toast2.setTextColor(Color.BLACK);
				// Kinds other than 0 differ only in this duration of 1; kind 0 keeps the toast's
				// default duration.
				toast2.setDuration(1);
				toast2.show();
				break;
		 }
	 }

}
