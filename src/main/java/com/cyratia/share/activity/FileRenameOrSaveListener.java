/*
 * Applies the name typed in a dialog within the explorer's current folder. Mode 0 renames the File
 * in o to that name, and any other mode writes the text of the EditText in o to a file of that
 * name. The list is refreshed afterwards either way.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileRenameOrSaveListener implements DialogInterface.OnClickListener {

	public final int mode;
	final FileExplorerActivity a;
	final EditText t;
	final Object o;

	public FileRenameOrSaveListener(FileExplorerActivity a0, EditText t0, Object o0, int mode0) {
		mode = mode0;
		a = a0; t = t0; o = o0;
	}

	@Override
	public final void onClick(DialogInterface dif, int i) {
		switch (mode) {
		case 0:
			String name = t.getText().toString();
			// Only the typed name is used, so the target always lies in currentDir.
			File toFile = new File(a.currentDir, name);
			((File)o).renameTo(toFile);
			a.refreshList();
			break;
		default:
			String fname = t.getText().toString();
			String content = ((EditText)o).getText().toString();
			File to = new File(a.currentDir, fname);
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(to);
				// getBytes uses the platform default charset, and FileOutputStream overwrites an
				// existing file of that name.
				byte[] buf = content.getBytes();
				os.write(buf, 0, buf.length);
				os.close();
			} catch (IOException ioe) {
				// A failed write only shows a toast; the list is still refreshed.
				Toast.makeText(a, "Could not save file: " + ioe.getMessage(), Toast.LENGTH_LONG).show();
			}
			a.refreshList();
			break;
		}
	}
}
