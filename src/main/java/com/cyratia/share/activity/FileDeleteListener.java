/*
 * Acts on a confirmed file dialog. Mode 0 deletes, handing folders to a DeleteFolderTask behind a
 * progress dialog and deleting plain files at once. Any other mode opens the file in the viewer.
 * The list is refreshed right away in every path except folder deletion.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

import java.io.File;

import app.dialog.ProgressDialog;

final class FileDeleteListener implements DialogInterface.OnClickListener {

	public final int mode;
	final FileExplorerActivity a; 
	final File f;
	public FileDeleteListener(FileExplorerActivity a0, File f0, int mode0) {
		mode = mode0;
		a = a0; f = f0;
	}

	@Override
	public final void onClick(DialogInterface dif, int i) {
		switch (mode) {
		case 0:
			if (f.isDirectory()) {
				ProgressDialog pd = new ProgressDialog(a);
				pd.setProgressStyle(0);
				pd.setMessage("Deleting Folder");
				pd.showDialogDefault();
				(new DeleteFolderTask(a, f, pd)).launch();
			} else {
				f.delete();
				a.refreshList();
			}
			break;
		default:
			a.openViewer(f);
			a.refreshList();
			break;
		}
	}
}
