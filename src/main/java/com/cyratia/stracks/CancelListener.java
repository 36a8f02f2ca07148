/*
 * Cancel handler built for either an sTracksDialog owner or a CustomDialogFragment, depending on
 * the constructor; the other reference stays null. For a fragment, kind 0 hides the keyboard and
 * closes the fragment, while other kinds only hide the keyboard.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

final class CancelListener implements DialogInterface.OnCancelListener {
	public final int kind;
	final CustomDialogFragment builder;
	final sTracksDialog owner;

	public CancelListener(CustomDialogFragment builder, int i) {
		this.kind = i;
		this.builder = builder;
		this.owner = null;
	}

	public CancelListener(sTracksDialog owner, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.builder = null;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// owner is tested first, so an instance built with an owner never reaches the fragment
		// branch.
		if (owner != null) {
			// Kind 0 only dismisses; any other kind (the permission disclosure) goes on to the
			// permission request.
			switch (this.kind) {
			case 0:
				dialogInterface.dismiss();
				break;
				
			default:
				this.owner.permissions.checkPermissions();
			}
			return;
		}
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
