/*
 * Refreshes the file explorer's list when a dialog button is pressed; every mode, including the
 * default, does the same thing, so the mode value never changes the result.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	public final int mode;
	final FileExplorerActivity a;
	public DismissDialogListener(FileExplorerActivity a0, int mode0) {
		mode = mode0;
		a = a0;
	}

	@Override
	public final void onClick (DialogInterface dialog, int id) {
		switch (mode) {
		case 0: a.refreshList(); break;
		case 1: a.refreshList(); break;
		case 2: a.refreshList(); break;
		default: a.refreshList(); break;
		}
	}
}
