package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The finish dialog's OK: finishes the track with the two labels as its category, name and
 * description as its title ("name:text"), and uploads it to sTracks (mask 1) and/or Strava
 * (mask 2) as the boxes are checked.
 */
final class ConfigSaveListener implements DialogInterface.OnClickListener {
    final sTracksLayout layout;
    final CheckBox serverBox;
    final CheckBox stravaBox;
    final EditText firstLabel;
    final EditText secondLabel;
    final EditText nameField;
    final EditText descriptionField;

    ConfigSaveListener(sTracksLayout layout, CheckBox serverBox, CheckBox stravaBox, EditText firstLabel,
                       EditText secondLabel, EditText nameField, EditText descriptionField) {
        this.layout = layout;
        this.serverBox = serverBox;
        this.stravaBox = stravaBox;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.nameField = nameField;
        this.descriptionField = descriptionField;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        final String category = firstLabel.getText().toString().trim() + "@" + secondLabel.getText().toString().trim();
        final String title = nameField.getText().toString().trim() + ":" + descriptionField.getText().toString().trim();
        int mask = 0;
        if (serverBox.isChecked()) mask += 1;
        if (stravaBox.isChecked()) mask += 2;
        layout.finishTrack(mask, category, title);
    }
}
