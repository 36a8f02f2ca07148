/*
 * OK handler of the Strava upload dialog: reads the chosen format, the trimmed name and the
 * description, and hands them with the track file to the activity's stravaUpload.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;

final class UploadDialogClickListener implements DialogInterface.OnClickListener {
	final TrackListActivity activity;
	final RadioGroup formatGroup;
	final EditText nameEdit;
	final EditText descriptionEdit;
	final File file;
	final boolean flag;

	UploadDialogClickListener(TrackListActivity activity, RadioGroup formatGroup, EditText nameEdit, EditText descriptionEdit, File file) {
		this.activity = activity;
		this.formatGroup = formatGroup;
		this.nameEdit = nameEdit;
		this.descriptionEdit = descriptionEdit;
		this.file = file;
		flag = false;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		String format;
		// Id 1000 is the id given to the FIT button when the dialog is built; any other id,
		// including -1 for no selection, means gpx.
		if(formatGroup.getCheckedRadioButtonId() == 1000) {
			format = "fit"; } else {
			format = "gpx"; }

		String activityName = nameEdit.getText().toString().trim();
		String activityDescription = descriptionEdit.getText().toString().trim();

		activity.stravaUpload(file, activityName, activityDescription, format, flag);
	}
}
