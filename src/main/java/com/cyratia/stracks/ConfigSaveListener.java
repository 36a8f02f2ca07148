package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * OK of two dialogs. Made with the finish dialog's views: finishes the track with the two labels
 * as its category, name and description as its title ("name:text"), and uploads it to sTracks
 * (mask 1) and/or Strava (mask 2) as the boxes are checked. Made with the acoustic signals
 * dialog's fields: saves the heart rate limit, the distance and ascent notification intervals and
 * the three ascent limits; a field that fails to parse keeps its previous value.
 */
final class ConfigSaveListener implements DialogInterface.OnClickListener {
    /**
     * Exactly one of layout and config is set, by the constructor used; onClick picks its branch
     * by layout alone.
     */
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
        // onClick reads these by index, so this order decides which text goes where.
        this.fields = new EditText[] {firstLabel, secondLabel, nameField, descriptionField};
    }

    ConfigSaveListener(sTracksConfig config, EditText heartRateField, EditText distanceField,
                       EditText ascentField, EditText ascentLimitField0, EditText ascentLimitField1,
                       EditText ascentLimitField2) {
        this.layout = null;
        this.config = config;
        this.serverBox = null;
        this.stravaBox = null;
        this.fields = new EditText[] {heartRateField, distanceField, ascentField, ascentLimitField0,
                ascentLimitField1, ascentLimitField2};
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        if (layout != null) {
            // Both labels are trimmed and joined with "@", e.g. " Bike" and "Tour " give
            // "Bike@Tour"; two empty labels still give "@".
            final String category = fields[0].getText().toString().trim() + "@" + fields[1].getText().toString().trim();
            final String title = fields[2].getText().toString().trim() + ":" + fields[3].getText().toString().trim();
            // Bit 1 is sTracks and bit 2 Strava; both boxes checked give 3, none gives 0.
            int mask = 0;
            if (serverBox.isChecked()) mask += 1;
            if (stravaBox.isChecked()) mask += 2;
            layout.finishTrack(mask, category, title);
            // Needed: config is null in this mode, so the lines below would throw.
            return;
        }
        // Each parse gets the current value back when the text is not a number.
        config.user_hrate_limit = config.parseIntInput(config.user_hrate_limit, fields[0].getText());
        config.distance_notify_interval = config.parseIntInput(config.distance_notify_interval, fields[1].getText());
        config.ascent_notify_interval = config.parseIntInput(config.ascent_notify_interval, fields[2].getText());
        config.ascent_limit[0] = config.parseIntInput(config.ascent_limit[0], fields[3].getText());
        config.ascent_limit[1] = config.parseIntInput(config.ascent_limit[1], fields[4].getText());
        config.ascent_limit[2] = config.parseIntInput(config.ascent_limit[2], fields[5].getText());
        // Saved once, after all six values are set.
        config.saveConfig(true);
        di.dismiss();
    }
}
