/*
 * When the label list dialog appears, gives its list a mode 1 long-click handler that receives
 * this listener, so it can read the activity, dialog, labels and list index kept here.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

final class LabelDialogShowListener implements DialogInterface.OnShowListener
{
	final TrackListActivity activity;
	final CustomDialogFragment dialog;
	/**
	 * Read as labels[pos], so the order must follow the dialog's items.
	 */
	final String[] labels;
	final int index;

	@Override public final void onShow(DialogInterface dialogInterface)
	{
		dialog.getListView().setOnItemLongClickListener(new TrackItemLongClickListener(1, this));
	}

	LabelDialogShowListener(TrackListActivity parent, CustomDialogFragment dialog2, String[] _labels, int _index) { activity = parent; dialog = dialog2; labels = _labels; index = _index; }
}
