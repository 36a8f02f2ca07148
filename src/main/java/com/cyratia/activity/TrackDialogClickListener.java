package com.cyratia.activity;

import android.content.DialogInterface;
import android.content.Intent;

/********************************************************************
 * 
 * [OnClickListener]: 
 * - Reload the track list
 * - Return a login request to the caller
 *
 *********************************************************************/
final class TrackDialogClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	final TrackListActivity activity;
	
	// Constructor
	public TrackDialogClickListener(TrackListActivity activity,int mode_) {
		mode=mode_;
		this.activity=activity;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which) {
		// Modes 2 and 7 reload, 0 and 3 return login request 1 or 2 and close; any other mode does
		// nothing.
		switch(mode) {

		// Reload list
		case 2:
			activity.refreshList(0,false);
			break;
		
		// Reload list
		case 7:
			activity.refreshList(0,false);
			break;

		// Login request 1: Intent
		case 0:
			Intent intent=new Intent();
			intent.putExtra("extra_login",1);
			activity.setResult(TrackListActivity.RESULT_OK,intent);
			activity.finish();
			break;

		// Login request 2: Intent
		case 3:
			intent=new Intent();
			intent.putExtra("extra_login",2);
			activity.setResult(TrackListActivity.RESULT_OK,intent);
			activity.finish();
			break;
		}
	}

}
