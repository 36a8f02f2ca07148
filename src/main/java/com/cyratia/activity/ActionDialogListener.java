/*
 * Handles a dialog button click by fixed mode: mode 0 finishes the activity of a
 * BluetoothEventReceiver target, mode 1 reloads a WayPointListActivity target's waypoints, and
 * other modes do nothing.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

/************************************************
 * 
 * [OnClickListener]: Used for
 * - Finishing the Bluetooth activity
 * - Reloading the waypoint list
 *
 ************************************************/
final class ActionDialogListener implements DialogInterface.OnClickListener {

	public final int mode;
	final Object target;
	
	// Constructor
	public ActionDialogListener(int mode_,Object target_) {
		mode=mode_;
		target=target_;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,int which) {
		
		switch(mode) {
		case 0:
			((BluetoothEventReceiver) target).activity.finish();
			break;
		case 1:
			((WayPointListActivity) target).reloadWaypoints();
			break;
		}
	}
	
}
