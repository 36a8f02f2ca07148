package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

/**
 * Cancelling puts back the timeout and brightness kept from before the dialog, as Cancel does, then closes the settings
 * dialog.
 */
final class ConfigApplyListener implements DialogInterface.OnCancelListener {
	final long timeout;
	final sTracksConfig config;
	final int choice;
	final CustomDialogFragment dialog;

    ConfigApplyListener(sTracksConfig config, long timeout, int choice, CustomDialogFragment dialog) {
		this.config = config;
		this.timeout = timeout;
		this.choice = choice;
        this.dialog = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.config.displayTimeout = this.timeout;
		this.config.displayBrightness = this.choice;
		this.config.applyTimeout();
        this.dialog.close();
	}
}
