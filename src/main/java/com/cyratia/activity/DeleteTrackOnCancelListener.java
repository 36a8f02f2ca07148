/*
 * Handles cancelling a track dialog. When an original name was given, the track file is deleted
 * and the selection is cleared; in every case the list is refreshed and the stored dialog is
 * dismissed.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class DeleteTrackOnCancelListener implements DialogInterface.OnCancelListener {
	final TrackListActivity activity;
	final String originalName;
	final File trackFile;
	final CustomDialogFragment dialog;

	DeleteTrackOnCancelListener(final TrackListActivity activity, final String originalName, final File trackFile, final CustomDialogFragment dialog) {
		this.activity = activity;
		this.originalName = originalName;
		this.trackFile = trackFile;
		this.dialog = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (originalName != null) {
			// Discard the track file ...
			trackFile.delete();
			activity.selectedTrack = null;
		}
		activity.refreshList(0, false);
		// Dismisses the stored fragment, not the interface passed to onCancel.
		this.dialog.dismiss();
	}
}
