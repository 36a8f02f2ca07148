package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Saves four chosen values into the config and closes the dialog (also when the dialog is
 * cancelled); applying them is left to the config.
 */
final class WayPointExporter implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final int firstValue;
	final int secondValue;
	final int thirdValue;
	final int fourthValue;
	
	final sTracksConfig config;

	WayPointExporter(sTracksConfig config, int firstValue,
			int secondValue, int thirdValue, int fourthValue) {
		this.config = config;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		this.fourthValue = fourthValue;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.config.firstChoice = firstValue;
		this.config.secondChoice = secondValue;
		this.config.thirdChoice = thirdValue;
		this.config.fourthChoice = fourthValue;
		dialog.dismiss();
	}

	/** Cancelling the dialog keeps the values the same way. */
	@Override
	public final void onCancel(DialogInterface dialog) {
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
