/*
 * Handles a track-list dialog button and acts on file according to mode. Mode 0 returns the file's
 * absolute path as the activity result and finishes. Mode 1 moves the folder's visible files into
 * trackDir. Any other mode moves the folder's files into trashDir, or deletes them when the folder
 * is the trash itself. Modes 1 and higher refresh the list afterwards.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class TrackDialogClickListener3 implements DialogInterface.OnClickListener {
	final TrackListActivity activity;
	final File file;
	public final int mode;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("extra_file_path", file.getAbsolutePath());
				intent.putExtra("extra_resume", 0);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;
			case 1:
				File[] files = file.listFiles();
				// listFiles returns null when file is not a readable directory, so in that case
				// nothing is moved.
				if (files != null && files.length != 0) {
					for (File child : files) {
						// Hidden files and subdirectories stay in place.
						if (child.isFile() && !child.isHidden()) {
							TrackListActivity.moveFile(child, activity.trackDir);
						}
					}
				}
				activity.refreshList(0, false);
				break;
			default:
				for (File child : file.listFiles()) {
					if (child.isFile()) {
						// This is a reference comparison: files are deleted only when file is the
						// same object as trashDir; otherwise they are moved into it.
						if (file == activity.trashDir) {
							child.delete();
						} else {
							TrackListActivity.moveFile(child, activity.trashDir);
						}
					}
				}
				activity.refreshList(0, false);
				break;
		}
	}

    public TrackDialogClickListener3(TrackListActivity activity, File file, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.file = file;
    }
}
