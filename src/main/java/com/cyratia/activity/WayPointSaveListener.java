/*
 * Saves the waypoint edit dialog. It reads a name and three numbers from text fields, stamps the
 * waypoint with the current local date and time, and saves it to file. Each refusal posts a
 * message through postMessage and leaves callback undismissed.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.CustomDialogFragment;
import app.elevation.Waypoint;
import app.util.ProtocolCodes;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

final class WayPointSaveListener implements DialogInterface.OnClickListener {
	final WayPointListActivity activity;
	final EditText nameField;
	final EditText latitudeField;
	final EditText longitudeField;
	final EditText elevationField;
	final File file;
	final CustomDialogFragment callback;

    @Override
	public final void onClick(DialogInterface dialog, int which) {
		// The name is not checked, so an empty name is accepted.
		String name = nameField.getText().toString();
		// Values are parsed as float then widened, so precision is limited to float; empty or
		// non-numeric text is refused with a message and the dialog stays open.
		double latitude;
		double longitude;
		double elevation;
		try {
			latitude = Float.parseFloat(latitudeField.getText().toString());
			longitude = Float.parseFloat(longitudeField.getText().toString());
			elevation = Float.parseFloat(elevationField.getText().toString());
		} catch (NumberFormatException e) {
			WayPointListActivity.postMessage(activity, "Bitte gültige Zahlen angeben.");
			return;
		}
		// Only elevation is range-checked: 0 or below is refused, so a point entered at 0 m cannot
		// be saved. Latitude and longitude are accepted at any value.
		if (elevation <= 0.0) {
			WayPointListActivity.postMessage(activity, "Bitte eine Höhe angeben.");
		} else {
			// One Date feeds both strings, so the date and the time come from the same instant
			// even just before midnight.
			Date now = (new GregorianCalendar()).getTime();
			String date = ProtocolCodes.formatDate("yyyy-MM-dd", now);
			String time = ProtocolCodes.formatDate("HH:mm:ss", now);
			Waypoint waypoint = new Waypoint(name, date, time, latitude, longitude, elevation);
			// This message is posted before the save, so it appears even when the save fails and
			// is then followed by the failure message.
			WayPointListActivity.postMessage(activity, ProtocolCodes.startBuilder("write: ").append(file.getName()).toString());
			// The dialog is closed only after a successful save; a failed write keeps it open.
			if (!waypoint.save(file)) {
				WayPointListActivity.postMessage(activity, "write failed: " + file.getName());
				return;
			}
			callback.dismiss();
		}
	}

    WayPointSaveListener(WayPointListActivity activity, EditText nameField, EditText latitudeField, EditText longitudeField, EditText elevationField, File file, CustomDialogFragment callback) {
        super();
        this.activity = activity;
        this.nameField = nameField;
        this.latitudeField = latitudeField;
        this.longitudeField = longitudeField;
        this.elevationField = elevationField;
        this.file = file;
        this.callback = callback;
    }
}
