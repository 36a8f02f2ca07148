/*
 * Clears what a FileViewerActivity dialog set: mode 0 drops the line filter and reloads the file,
 * while any other mode empties the search pattern, resets matchIndex to -1 and redraws the lines.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

final class FilterClearListener implements DialogInterface.OnClickListener {

	public final int mode;
	final FileViewerActivity a; 
	public FilterClearListener(FileViewerActivity a0, int m) {
		mode = m;
		a = a0;
	}
	@Override
	public final void onClick (DialogInterface d, int id) {
		switch (mode) {
		case 0: {
			a.filter = null;
			a.loadFile();
			break; }
		default: {
			a.searchPattern = "";
			a.matchIndex = -1;
			a.lineAdapter.notifyDataSetChanged();
			break; }
		}
	}
}
