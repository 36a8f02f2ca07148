package com.cyratia.activity;

import android.widget.Toast;

/*****************************************************************
 * 
 * [Runnable]: Displays a message in the waypoint GUI, either
 * as toast or in the header view
 *
 ******************************************************************/
final class MessageUpdater implements Runnable {

	public final int mode;
	final WayPointListActivity activity;
	final String message;

	public MessageUpdater(WayPointListActivity activity,String message,int mode_) {
		this.mode=mode_;
		this.activity=activity;
		this.message=message;
	}
	
	@Override
	public final void run() {
		switch(mode) {
			// Mode 0 shows a long toast; any other mode writes to the header view.
			case 0:
				Toast.makeText(activity.currentActivity, message, Toast.LENGTH_LONG).show();
				break;
			default:
				activity.headerView.setText(message);
				break;
		}
	}

}
