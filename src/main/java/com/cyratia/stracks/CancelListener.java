package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

final class CancelListener implements DialogInterface.OnCancelListener {
	public final int kind;
	final CustomDialogFragment builder;

	public CancelListener(CustomDialogFragment builder, int i) {
		this.kind = i;
		this.builder = builder;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Kind 0 also closes the dialog; any other kind only hides the keyboard.
		switch (kind) {
		case 0:
			builder.hideKeyboard();
			builder.close();
			return;
		default:
			builder.hideKeyboard();
			return;
		}
	}
}
