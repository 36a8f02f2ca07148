/*
 * Dialog button listener that finishes the track list activity on click only when finishOnOk is
 * true; the constructor sets it false.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	final TrackListActivity activity;
	final boolean finishOnOk;
	
	FinishOnClickListener(TrackListActivity activity) {
		this.activity = activity;
		finishOnOk = false;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		if(finishOnOk) {
			activity.finish();
	    }
	}
}
