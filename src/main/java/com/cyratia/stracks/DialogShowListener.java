/*
 * Waits until the dialog is shown, then installs a LongClickListener on the builder's list view
 * and hands it this object so it can reach the owner dialog, the names array and the index.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

final class DialogShowListener implements DialogInterface.OnShowListener {
	final sTracksDialog dialog;
	final CustomDialogFragment builder;
	final String[] names;
	final int index;

	DialogShowListener(sTracksDialog sTracksActivity, CustomDialogFragment dialogBuilder, 
			String[] names, int i) {
		this.dialog = sTracksActivity;
		this.builder = dialogBuilder;
		this.names = names;
		this.index = i;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		builder.getListView().setOnItemLongClickListener(new LongClickListener(this));
	}
}
