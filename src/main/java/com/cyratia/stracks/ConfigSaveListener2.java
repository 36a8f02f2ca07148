/*
 * OK handler for a dialog of five text fields: it reads them back into the config's date, weight
 * and limit fields, saves the config with saveConfig(true), then hides the keyboard and closes the
 * dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.CustomDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ConfigSaveListener2 implements DialogInterface.OnClickListener {
    final sTracksConfig config;
    final SimpleDateFormat dateFormat;
    final EditText birthDateField;
    final EditText targetField;
    final EditText thresholdField;
    final EditText limitField;
    final EditText offsetField;
    final CustomDialogFragment dialog;

    ConfigSaveListener2(sTracksConfig config, SimpleDateFormat dateFormat,
                        EditText birthDateField, EditText targetField, EditText thresholdField,
                        EditText limitField, EditText offsetField, CustomDialogFragment dialog) {
        this.config = config;
        this.dateFormat = dateFormat;
        this.birthDateField = birthDateField;
        this.targetField = targetField;
        this.thresholdField = thresholdField;
        this.limitField = limitField;
        this.offsetField = offsetField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        // A birth date that does not parse only shows a status message; birthDate keeps its old
        // value, and the numeric fields are still read and saved.
        Date date = null;
        try {
            date = dateFormat.parse(birthDateField.getText().toString());
        } catch (Exception e) {
            config.showStatus("Birth Date: Format Error.");
        }
        if (date != null) {
            // Stored as epoch milliseconds from Date.getTime.
            config.birthDate = date.getTime();
        }
        // The fields and config values pair crosswise: targetField feeds standardWeight and
        // thresholdField feeds targetWeight; each call gets the current value as its second
        // argument.
        config.standardWeight = config.parseFloatInput(targetField.getText(), config.standardWeight);
        config.targetWeight = config.parseFloatInput(thresholdField.getText(), config.targetWeight);
        // The 1RM and the heart rate limit are parsed as floats and truncated toward zero, so 7.9 becomes 7.
        config.max1RM = (int) config.parseFloatInput(limitField.getText(), config.max1RM);
        config.user_hrate_limit = (int) config.parseFloatInput(offsetField.getText(), config.user_hrate_limit);
        // The config is saved before the dialog closes, so closing always follows the write of the
        // new values.
        config.saveConfig(true);
        dialog.hideKeyboard();
        dialog.close();
    }
}
