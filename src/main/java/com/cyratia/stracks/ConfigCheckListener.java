/*
 * Handles the positive button of two check-box dialogs that share five boxes and an sTracksConfig.
 * The boxes are read at click time, so their states are those shown when the button is pressed;
 * both modes end by saving the configuration, and mode 0 also refreshes the layout and restarts.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;

/**
 * Mode 0 resets the checked items and restarts; any other mode stores the Bluetooth auto-connect options.
 */
final class ConfigCheckListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch(mode)
        {
        default:
            // Each Bluetooth sensor's auto-connect flag takes its box's state before a single
            // save.
            config.bt_hrate_auto_connect = checkBox0.isChecked();
            config.bt_power_auto_connect = checkBox1.isChecked();
            config.bt_cadence_auto_connect = checkBox2.isChecked();
            config.bt_temp_auto_connect = checkBox3.isChecked();
            config.bt_fitness_auto_connect = checkBox4.isChecked();
            config.saveConfig(true);
            break;

        case 0: // '\0'
            // Resets run in box order, and the layout is refreshed and the config saved only after
            // every chosen reset, just before restart.
            if(checkBox0.isChecked())
                config.resetConfig(0);
            if(checkBox1.isChecked())
            {
                // The layout is saved at once here, apart from the config save that follows all
                // resets.
                config.resetLayout();
                config.saveLayout();
            }
            if(checkBox2.isChecked())
                config.resetAcousticSignals();
            if(checkBox3.isChecked())
            {
                config.logMessage("");
                config.logMessage("reset home position");
                // Clearing homeLocation and setting homeChanged marks the home point as gone;
                // Home.wpt in wayPointsDir is removed only if it exists.
                config.homeLocation = null;
                config.homeChanged = true;
                File file = new File(config.wayPointsDir, "Home.wpt");
                if(file.exists())
                    file.delete();
            }
            if(checkBox4.isChecked())
                config.resetConfig(0);
            config.refreshLayout();
            config.saveConfig(true);
            config.restart();
            break;
        }
    }

    public ConfigCheckListener(sTracksConfig stracksconfig, CheckBox checkbox, CheckBox checkbox1, CheckBox checkbox2, CheckBox checkbox3, CheckBox checkbox4, int i)
    {
        mode = i;
        config = stracksconfig;
        checkBox0 = checkbox;
        checkBox1 = checkbox1;
        checkBox2 = checkbox2;
        checkBox3 = checkbox3;
        checkBox4 = checkbox4;
    }

    public final int mode;
    final CheckBox checkBox0;
    final CheckBox checkBox1;
    final CheckBox checkBox2;
    final CheckBox checkBox3;
    final CheckBox checkBox4;
    final sTracksConfig config;
}
