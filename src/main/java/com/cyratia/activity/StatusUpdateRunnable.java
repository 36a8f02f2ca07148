/*
 * Progress update whose kind decides how owner and message are cast. Kinds 0 and 1 treat message
 * as a ProgressDialog and set its maximum; other kinds treat owner as a StravaUploadTask and
 * message as status text. A mismatched kind throws ClassCastException.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;

final class StatusUpdateRunnable implements Runnable {
	public final int kind;
	final Object owner;
	final Object message;
	final int value;

	public StatusUpdateRunnable(Object owner, Object message, int value, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.message = message;
		this.value = value;
	}

	@Override
	public final void run() {
		switch(kind) {
			case 0:
				((ProgressDialog)message).setMaxProgress(value);
				break;
			case 1:
				((ProgressDialog)message).setMaxProgress(value);
				break;
			default:
				((StravaUploadTask)owner).activity.progressDialog.setMessage("Strava Upload Status\n" + (String)message);
				((StravaUploadTask)owner).activity.progressDialog.updateProgress(value);
				break;
		 }
	 }
}
