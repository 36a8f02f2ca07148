/*
 * Handles taps on the explorer list: a directory entry opens that directory in the explorer, and
 * any other entry opens the file menu for that row.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileClickListener implements AdapterView.OnItemClickListener {

	final FileExplorerActivity owner;

	FileClickListener(FileExplorerActivity owner) {
		this.owner = owner;
	}


	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The adapter's items are File objects, so the cast holds for every row.
		File selectedFile = (File) owner.listView.getItemAtPosition(index);
		if (selectedFile.isDirectory()) {
			owner.navigateTo(selectedFile);
		} else {
			owner.showFileMenu(index, selectedFile);
		}
	}
}
