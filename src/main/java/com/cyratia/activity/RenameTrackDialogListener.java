/*
 * Applies the edit-track dialog. It parses distance and ascent, builds the label and name strings,
 * and rewrites the track header through TrackAnalysisTask. It moves each entered label to the
 * front of its saved history and stores the three histories in preferences. When an old name
 * exists it also renames the .trk file, then refreshes the list and dismisses the dialog.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.TextJoins;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class RenameTrackDialogListener implements DialogInterface.OnClickListener {
	final TrackListActivity activity;
	final EditText distanceField, ascentField, nameField, label1Field, label2Field, fileNameField, fileSuffixField;
	final File trackFile;
	final String notes, oldName;
	/**
	 * Dialog dismissed at the end of a successful click.
	 */
	final CustomDialogFragment onDone;

	RenameTrackDialogListener(
		final TrackListActivity activity,
		final EditText distanceField, final EditText ascentField, final EditText nameField,
		final EditText label1Field, final EditText label2Field, final EditText fileNameField, final EditText fileSuffixField,
		final File trackFile, final String notes, final String oldName, final CustomDialogFragment onDone
	) {
		this.activity = activity;
		this.distanceField = distanceField;
		this.ascentField = ascentField;
		this.nameField = nameField;
		this.label1Field = label1Field;
		this.label2Field = label2Field;
		this.fileNameField = fileNameField;
		this.fileSuffixField = fileSuffixField;
		this.trackFile = trackFile;
		this.notes = notes;
		this.oldName = oldName;
		this.onDone = onDone;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		double distance, ascent;
		try {
			// Distance is entered in kilometres and stored in metres, so "12.5" becomes 12500. If
			// either number fails to parse, the method returns before anything is written.
			distance = Float.parseFloat(distanceField.getText().toString().trim()) * 1000;
			ascent = Float.parseFloat(ascentField.getText().toString().trim());
		} catch (NumberFormatException e) {
			return;
		}
		String trackName = nameField.getText().toString().trim();
		// A field holding the literal text "null" is treated as empty.
		if (trackName.equals("null")) trackName = "";
		String trackLabel1 = label1Field.getText().toString().trim();
		if (trackLabel1.equals("null")) trackLabel1 = "";
		String trackLabel2 = label2Field.getText().toString().trim();
		if (trackLabel2.equals("null")) trackLabel2 = "";
		String labels = trackName;
		if (!trackLabel1.equals("")) labels = TextJoins.join(labels, "@", trackLabel1);
		if (!trackLabel2.equals("")) labels = TextJoins.join(labels, "@", trackLabel2);
		String fileName = fileNameField.getText().toString().trim();
		String suffix = fileSuffixField.getText().toString().trim();
		// With a file name the header name is that name and the suffix joined by ":"; with no file
		// name it is the suffix alone.
		String newName = !fileName.equals("") ? TextJoins.join(fileName, ":", suffix) : suffix;
		String content = notes;
		// The header content is the notes followed by "ascent=...;" and "dist=...;", each with one
		// decimal place.
		content = content + activity.formatText("ascent=%.1f;", ascent);
		content = content + activity.formatText("dist=%.1f;", distance);
		new TrackAnalysisTask(this, trackFile, 1).rewriteHeader(labels, newName, content);
		// Save new label 1 entry ...
		if (!trackName.equals("") && activity.trackLabels1.indexOf(trackName) != 0) {
			activity.trackLabels1 = RemoveLabelClickListener.removeLabel(activity.trackLabels1, trackName);
			if (activity.trackLabels1.equals("")) activity.trackLabels1 = trackName;
			else activity.trackLabels1 = TextJoins.builder(trackName, "@").append(activity.trackLabels1).toString();
		}
		// Save new label 2 entry ...
		if (!trackLabel1.equals("") && activity.trackLabels2.indexOf(trackLabel1) != 0) {
			activity.trackLabels2 = RemoveLabelClickListener.removeLabel(activity.trackLabels2, trackLabel1);
			if (activity.trackLabels2.equals("")) activity.trackLabels2 = trackLabel1;
			else activity.trackLabels2 = TextJoins.builder(trackLabel1, "@").append(activity.trackLabels2).toString();
		}
		// Save new label 3 entry ...
		if (!trackLabel2.equals("") && activity.trackLabels3.indexOf(trackLabel2) != 0) {
			activity.trackLabels3 = RemoveLabelClickListener.removeLabel(activity.trackLabels3, trackLabel2);
			if (activity.trackLabels3.equals("")) activity.trackLabels3 = trackLabel2;
			else activity.trackLabels3 = TextJoins.builder(trackLabel2, "@").append(activity.trackLabels3).toString();
		}
		// Save label strings ...
		final var editor = activity.prefs.edit();
		editor.putString("track_labels1", activity.trackLabels1);
		editor.putString("track_labels2", activity.trackLabels2);
		editor.putString("track_labels3", activity.trackLabels3);
		// commit writes the three histories synchronously before the list refresh below.
		editor.commit();
		// Only an existing track is renamed. The new file is fileName plus ".trk" in trackDir, and
		// the selection follows it so that the refresh can mark it.
		if (oldName != null) {
			// Change file name ...
			final File newFile = new File(activity.trackDir, fileName + ".trk");
			trackFile.renameTo(newFile);
			// Continue with new name ...
			activity.selectedTrack = newFile;
		}
		activity.refreshList(0, false);
		onDone.dismiss();
	}
}
