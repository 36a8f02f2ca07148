package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the acoustic signals dialog: the GPS precision, distance and speed alarms and the three
 * heart rate alarms; a field that fails to parse keeps its previous value.
 */
final class ConfigSaveListener implements DialogInterface.OnClickListener {
    final sTracksConfig config;
    final EditText precisionField;
    final EditText distanceField;
    final EditText speedField;
    final EditText heartRateField0;
    final EditText heartRateField1;
    final EditText heartRateField2;

    ConfigSaveListener(sTracksConfig config, EditText precisionField, EditText distanceField,
                       EditText speedField, EditText heartRateField0, EditText heartRateField1,
                       EditText heartRateField2) {
        this.config = config;
        this.precisionField = precisionField;
        this.distanceField = distanceField;
        this.speedField = speedField;
        this.heartRateField0 = heartRateField0;
        this.heartRateField1 = heartRateField1;
        this.heartRateField2 = heartRateField2;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        config.precisionLimit = config.parseIntInput(config.precisionLimit, precisionField.getText());
        config.distanceAlarm = config.parseIntInput(config.distanceAlarm, distanceField.getText());
        config.speedAlarm = config.parseIntInput(config.speedAlarm, speedField.getText());
        config.heartRateAlarms[0] = config.parseIntInput(config.heartRateAlarms[0], heartRateField0.getText());
        config.heartRateAlarms[1] = config.parseIntInput(config.heartRateAlarms[1], heartRateField1.getText());
        config.heartRateAlarms[2] = config.parseIntInput(config.heartRateAlarms[2], heartRateField2.getText());
        config.saveConfig(true);
        di.dismiss();
    }
}
