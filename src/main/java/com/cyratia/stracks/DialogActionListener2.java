package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import account.AccountStore;

import java.util.ArrayList;

/**
 * Positive buttons and list choices of several dialogs, picked by kind: 0 logs in with the
 * account dialog's name (input) and password (extra), the AccountStore client being target (the
 * dialog closes when the login succeeds);
 * 1 connects the ANT+ device picked from the list target for the device type extra and shows its
 * name in input; 2 opens a progress bar as the download dialog and starts the tile download of the
 * levels checked in input (tile counts in extra); 3 calibrates the barometer to the elevation in
 * input and, when the check box target is checked, adds a waypoint named by extra at the current
 * location.
 */
final class DialogActionListener2 implements DialogInterface.OnClickListener {
	final sTracksDialog owner;
	final Object input;
	final Object extra;
	final Object target;
	public final int kind;

	DialogActionListener2(sTracksDialog owner, Object input, Object extra, Object target, int kind) {
		this.owner = owner;
		this.input = input;
		this.extra = extra;
		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// What input, extra and target hold depends on kind; a listener built for one kind throws
		// a ClassCastException in another kind's branch.
		switch (this.kind) {
		case 0: {
			final String name = ((EditText) this.input).getText().toString().trim();
			// The name is trimmed but the password is not, so its spaces count.
			final String password = ((EditText) this.extra).getText().toString();
			((AccountStore) this.target).setUser(name);
			((AccountStore) this.target).setPassword(password);
			// The login runs in SyncTask, which is handed the dialog to close.
			new SyncTask(this, name, password, dialog, 0).start();
			break;
		}
		case 1: {
			// which is the tapped row and indexes target, so the list must match the rows in
			// order.
			final String name = (String) ((ArrayList) this.target).get(which);
			((TextView) this.input).setText(name);
			this.owner.sendServiceCommand("ant_connect", (String) this.extra, name);
			break;
		}
		case 2:
			this.owner.downloadDialog = new ProgressDialog(this.owner);
			this.owner.downloadDialog.setProgressStyle(1);
			this.owner.downloadDialog.show();
			// The dialog is stored and shown before the task starts.
			new BackgroundTask(5, this).start();
			break;
		// Every kind but 0, 1 and 2 lands here.
		default: {
			final String value = ((EditText) this.input).getText().toString().trim();
			this.owner.sendServiceCommand("baro_calibrate", value, null);
			// Without a current location the waypoint box has no effect; the calibration is still
			// sent.
			if (((CheckBox) this.target).isChecked() && this.owner.currentLocation != null) {
				this.owner.mapOverlay.addPoi(((EditText) this.extra).getText().toString(),
						this.owner.currentLocation, true);
				// Counts only waypoints actually added.
				this.owner.waypointIndex++;
			}
			break;
		}
		}
	}
}
