package com.cyratia.stracks;

import android.content.DialogInterface;

final class TimeoutApplyListener implements DialogInterface.OnClickListener {
	final long timeout;
	final sTracksConfig config;
	final int choice;

	TimeoutApplyListener(sTracksConfig config, long timeout, int choice) {
		this.config = config;
		this.timeout = timeout;
		this.choice = choice;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The timeout and brightness kept from before the dialog are stored before applyTimeout so it acts on the new
		// values.
		config.displayTimeout = this.timeout;
		this.config.displayBrightness = this.choice;
		this.config.applyTimeout();
		dialog.dismiss();
	}
}
