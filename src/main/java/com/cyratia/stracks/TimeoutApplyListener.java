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
		// The timeout and its choice index are stored before applyTimeout so it acts on the new
		// values.
		config.timeoutValue = this.timeout;
		this.config.timeoutChoice = this.choice;
		this.config.applyTimeout();
		dialog.dismiss();
	}
}
