package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * OK of two dialogs. Made with the finish dialog's views: finishes the track with the two labels
 * as its category, name and description as its title ("name:text"), and uploads it to sTracks
 * (mask 1) and/or Strava (mask 2) as the boxes are checked. Made with the acoustic signals
 * dialog's fields: saves the GPS precision, distance and speed alarms and the three heart rate
 * alarms; a field that fails to parse keeps its previous value.
 */
final class ConfigSaveListener implements DialogInterface.OnClickListener {
    final sTracksLayout layout;
    final sTracksConfig config;
    final CheckBox serverBox;
    final CheckBox stravaBox;
    final EditText[] fields;

    ConfigSaveListener(sTracksLayout layout, CheckBox serverBox, CheckBox stravaBox, EditText firstLabel,
                       EditText secondLabel, EditText nameField, EditText descriptionField) {
        this.layout = layout;
        this.config = null;
        this.serverBox = serverBox;
        this.stravaBox = stravaBox;
        this.fields = new EditText[] {firstLabel, secondLabel, nameField, descriptionField};
    }

    ConfigSaveListener(sTracksConfig config, EditText precisionField, EditText distanceField,
                       EditText speedField, EditText heartRateField0, EditText heartRateField1,
                       EditText heartRateField2) {
        this.layout = null;
        this.config = config;
        this.serverBox = null;
        this.stravaBox = null;
        this.fields = new EditText[] {precisionField, distanceField, speedField, heartRateField0,
                heartRateField1, heartRateField2};
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        if (layout != null) {
            final String category = fields[0].getText().toString().trim() + "@" + fields[1].getText().toString().trim();
            final String title = fields[2].getText().toString().trim() + ":" + fields[3].getText().toString().trim();
            int mask = 0;
            if (serverBox.isChecked()) mask += 1;
            if (stravaBox.isChecked()) mask += 2;
            layout.finishTrack(mask, category, title);
            return;
        }
        config.precisionLimit = config.parseIntInput(config.precisionLimit, fields[0].getText());
        config.distanceAlarm = config.parseIntInput(config.distanceAlarm, fields[1].getText());
        config.speedAlarm = config.parseIntInput(config.speedAlarm, fields[2].getText());
        config.heartRateAlarms[0] = config.parseIntInput(config.heartRateAlarms[0], fields[3].getText());
        config.heartRateAlarms[1] = config.parseIntInput(config.heartRateAlarms[1], fields[4].getText());
        config.heartRateAlarms[2] = config.parseIntInput(config.heartRateAlarms[2], fields[5].getText());
        config.saveConfig(true);
        di.dismiss();
    }
}
