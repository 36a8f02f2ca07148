package com.cyratia.stracks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.CustomDialogFragment;

/**
 * A long click on a label of the label picker asks whether to remove it from its label list;
 * OK removes it from the "@"-joined list and saves the config.
 */
final class LongClickListener implements AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
	final DialogShowListener listener;
	/**
	 * The label from the last long click, read when OK confirms it.
	 */
	String value;

	LongClickListener(DialogShowListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
		final sTracksDialog config = listener.dialog;
		// pos indexes the names array directly, so that array must match the list rows one to one.
		value = listener.names[pos];
		// Built before the label list is dismissed below.
		CustomDialogFragment dialog = new CustomDialogFragment(config);
		dialog.setTitle("Label:  " + value);
		dialog.setMessage("Remove from Label-List" + listener.index + " ?");
		dialog.setPositiveButton(config.okLabel, this);
		dialog.setNegativeButton(config.cancelLabel, null);
		dialog.showDialog(false);
		// close the label list dialog
		listener.builder.dismiss();
		// Returning true consumes the long click, so no normal item click follows it.
		return true;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final sTracksDialog config = listener.dialog;
		// Label number 1 is the first list; any other number the second, as in showLabelPicker.
		String labels = (listener.index == 1) ? config.labelsFirst : config.labelsSecond;
		StringBuilder kept = new StringBuilder();
		// Every entry equal to value is dropped, e.g. removing "Tour" from "Bike@Tour@Run" leaves
		// "Bike@Run".
		for (String label : labels.split("@")) {
			if (label.equals(value)) continue;
			// "@" goes only between kept entries, so the result never starts with one.
			if (kept.length() > 0) kept.append("@");
			kept.append(label);
		}
		if (listener.index == 1) config.labelsFirst = kept.toString();
		else config.labelsSecond = kept.toString();
		// Saved at once; cancelling the confirmation leaves the list as it was.
		config.saveConfig(true);
	}
}
