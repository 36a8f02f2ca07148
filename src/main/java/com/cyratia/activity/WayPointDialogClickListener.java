/*
 * Handles a waypoint dialog button. Mode 0 only dismisses the dialog; any other mode reloads the
 * activity's waypoints and then dismisses it.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

final class WayPointDialogClickListener implements DialogInterface.OnClickListener {
	final WayPointListActivity activity;
	final CustomDialogFragment dialog;
	public final int mode;

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (mode) {
			case 0:
				dialog.dismiss();
				return;
			default:
			activity.reloadWaypoints();
			dialog.dismiss();
		}
	}

    public WayPointDialogClickListener(WayPointListActivity activity, CustomDialogFragment dialog, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }
}
