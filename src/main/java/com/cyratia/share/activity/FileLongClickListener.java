/*
 * Opens the file action menu on a long press of a row holding a regular file; directories get
 * nothing. Rows must hold File objects for the cast. It returns true either way, so the long press
 * is consumed.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileLongClickListener implements AdapterView.OnItemLongClickListener {

	final FileExplorerActivity a;
	FileLongClickListener(FileExplorerActivity a0) {
		a = a0;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File)a.listView.getItemAtPosition(position);
		String path = file.getPath();
		if (!file.isDirectory()) {
			a.showFileMenu(position, file);
		}
		return true;
	}
}
