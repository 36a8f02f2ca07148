/*
 * Takes the text from a FileViewerActivity dialog in lower case. Mode 0 stores it as the line
 * filter and reloads the file, and any other mode stores it as the search pattern and jumps to the
 * next match.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

final class FilterInputListener implements DialogInterface.OnClickListener {

	public final int mode;
	final FileViewerActivity a; 
	final EditText t;
	public FilterInputListener(FileViewerActivity a0, EditText t0, int m) {
		mode = m;
		a = a0; t = t0;
	}

	@Override
	public final void onClick (DialogInterface dialog, int id) {
		switch (mode) {
		case 0: {
			// An empty entry gives an empty filter, not the null that FilterClearListener sets.
			a.filter = t.getText().toString().toLowerCase();
			a.loadFile();
			break; }
		default: {
			a.searchPattern = t.getText().toString().toLowerCase();
			a.findNext();
			break; }
		}
	}
}
