/*
 * Reads the fields of the dialog that owns it and writes them into the shared sTracksDialog or
 * sTracksConfig, or hands them to GpsService or a waypoint file. The views sit in generic slots
 * view0, view1, v2, v3 and extra whose meaning depends on mode, and each case's casts must match
 * what the creating dialog passed. Modes 0 and 1 cast dialog to sTracksConfig; mode 2 starts
 * playback through an intent; the waypoint mode writes a file, may start an upload job and updates
 * the map.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import app.elevation.Waypoint;
import account.AccountStore;
import app.util.ProtocolCodes;
import com.cyratia.service.GpsService;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Routes the positive button of several dialogs by mode: 0 recording settings, 1 altitude and map style,
 * 2 track playback, anything else saves a waypoint.
 */
final class DialogButtonListener
    implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch(mode)
        {
        case 0: // '\0'
        {
            sTracksConfig config = (sTracksConfig)dialog;
            // The HRV reset command goes to the service before any setting is read.
            config.sendServiceCommand("ant_reset_hrv", config.formatSafe("%d", config.antHrvValue), null);
            config.autoStart = ((CheckBox)view0).isChecked();
            // The later box wins: with both lap boxes checked autoLapMode ends at 2, and with
            // neither it stays 0.
            config.autoLapMode = 0;
            if(((CheckBox)view1).isChecked())
                config.autoLapMode = 1;
            if(((CheckBox)v2).isChecked())
                config.autoLapMode = 2;
            // Seek bar progress is stored as it is, with no scaling.
            config.autoLapTime = ((SeekBar)v3).getProgress();
            config.autoLapDistance = ((SeekBar)extra).getProgress();
            config.applySettings();
            config.saveConfig(true);
            break;
        }

        case 1: // '\001'
        {
            sTracksConfig config = (sTracksConfig)dialog;
            config.useSrtm = ((CheckBox)view0).isChecked();
            config.useBarometer = ((CheckBox)view1).isChecked();
            // Source 2 needs both a pressure sensor and the barometer box; otherwise the SRTM box
            // gives 1, and 0 is the fallback.
            if(config.pressureSensor != null && config.useBarometer)
                config.altitudeSource = 2;
            else
            if(config.useSrtm)
                config.altitudeSource = 1;
            else
                config.altitudeSource = 0;
            // The old value is passed as the fallback, and the ascent tracker takes the new eps
            // straight away.
            config.ascent_eps = config.parseFloatInput(((EditText)v2).getText(), config.ascent_eps);
            config.ascentTracker.setEps(config.ascent_eps);
            config.srtm3_calibration_dist = config.parseFloatInput(((EditText)v3).getText(), config.srtm3_calibration_dist);
            // the radio button ids of this group start at 3000
            int k = ((RadioGroup)extra).getCheckedRadioButtonId() - 3000;
            // Stores mapStyle and hands the same entry to the map in one step; e.g. id 3001
            // selects mapStyles[1].
            config.mapView.setMapSource(config.mapStyle = sTracksRoot.mapStyles[k]);
            // Mode 1 dismisses before applying and saving; mode 0 never dismisses here.
            dialoginterface.dismiss();
            config.applySettings();
            config.saveConfig(true);
            break;
        }

        case 2: // '\002'
        {
            // Speed has 1.0 and accuracy 5 as fallbacks, and the start index 0; parseIntInput
            // takes its fallback first.
            float f = dialog.parseFloatInput(((EditText)view1).getText(), 1.0F);
            float f1 = dialog.parseFloatInput(((EditText)v2).getText(), 5F);
            int j = dialog.parseIntInput(0, ((EditText)v3).getText());
            boolean flag = ((CheckBox)view0).isChecked();
            dialog.logMessage(ProtocolCodes.startBuilder("play: file = ").append((String)extra).append("  speed = ").append(f).toString());
            // Playback runs in GpsService: the intent carries cmd play with the file, speed,
            // start, skip and accuracy extras.
            Intent intent = new Intent(dialog.appContext, GpsService.class);
            intent.putExtra("cmd", "play");
            intent.putExtra("skip", flag);
            intent.putExtra("file", ((String) (extra)));
            intent.putExtra("speed", f);
            intent.putExtra("start", j);
            intent.putExtra("accuracy", f1);
            dialog.startService(intent);
            break;
        }

        default:
        {
            String s = ((EditText)view0).getText().toString();
            // view1 gives the longitude and v2 the latitude, each parsed as a float with 0 as
            // fallback and widened to double.
            double d = dialog.parseFloatInput(((EditText)view1).getText(), 0.0F);
            double d1 = dialog.parseFloatInput(((EditText)v2).getText(), 0.0F);
            double d2 = dialog.parseFloatInput(((EditText)v3).getText(), 0.0F);
            // An altitude of zero or below, including a field parsed to its 0 fallback, shows a
            // status and leaves the dialog open.
            if(d2 <= 0.0D)
            {
                dialog.showStatus("Bitte eine Höhe angeben.");
                break;
            }
            Location location = new Location("gps");
            location.setLatitude(d1);
            location.setLongitude(d);
            location.setAltitude(d2);
            // Date and time strings come from the same instant, so they describe one moment.
            Date date = (new GregorianCalendar()).getTime();
            String s1 = ProtocolCodes.formatDate("yyyy-MM-dd", date);
            String s2 = ProtocolCodes.formatDate("HH:mm:ss", date);
            Waypoint waypoint = new Waypoint(s, s1, s2, location.getLongitude(), location.getLatitude(), location.getAltitude());
            // The file name is the waypoint name plus .wpt, so a waypoint named Home replaces
            // Home.wpt.
            File file = new File(dialog.wayPointsDir, ProtocolCodes.concatStrings(s, ".wpt"));
            // A file that cannot be written (a name with a '/') keeps the dialog open.
            if(!waypoint.save(file))
            {
                dialog.showStatus("write failed: " + file.getName());
                break;
            }
            // upload the waypoint when an account is set
            if(!dialog.userName.equals(""))
            {
                // The upload runs in a BackgroundJob with mode 1, started only after the file is
                // written.
                AccountStore accountstore = new AccountStore(dialog, dialog.primaryHost);
                accountstore.setLanguage(dialog.language);
                accountstore.setPort(9667);
                accountstore.setVersion(dialog.appVersion);
                accountstore.setUser(dialog.userName);
                accountstore.setPassword(dialog.userPassword);
                (new BackgroundJob(dialog, accountstore, file, 1)).start();
            }
            // A waypoint named exactly Home becomes the home location instead of a point of
            // interest.
            if(s.equals("Home"))
            {
                dialog.homeLocation = location;
                dialog.mapOverlay.setCurrentLocation(location);
            } else
            {
                dialog.mapOverlay.addPoi(waypoint.getName(), waypoint.getLocation(), true);
            }
            // The dialog fragment in extra is closed only after a successful write.
            dialog.mapView.postInvalidate();
            ((CustomDialogFragment)extra).close();
            break;
        }
        }
    }

    /**
     * General form for modes 0, 1 and the waypoint mode; extra holds a seek bar, a radio group or
     * a dialog fragment depending on mode.
     */
    public DialogButtonListener(sTracksDialog stracksdialog, TextView textview, TextView textview1, TextView textview2, View view, Object obj, int i)
    {
        mode = i;
        dialog = stracksdialog;
        view0 = textview;
        view1 = textview1;
        v2 = textview2;
        v3 = view;
        extra = obj;
    }

    /**
     * Playback form: mode is fixed at 2 and extra holds the track file name.
     */
    public DialogButtonListener(sTracksDialog stracksdialog, EditText edittext, EditText edittext1, EditText edittext2, CheckBox checkbox, String s)
    {
        mode = 2;
        dialog = stracksdialog;
        view1 = edittext;
        v2 = edittext1;
        v3 = edittext2;
        view0 = checkbox;
        extra = s;
    }

    final sTracksDialog dialog;
    final TextView view1;
    final TextView v2;
    final View v3;
    final TextView view0;
    final Object extra;
    public final int mode;
}
