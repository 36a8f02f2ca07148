/*
 * On dialog cancel, mode 0 starts a kind-1 background task and closes the target dialog; that task
 * casts owner to RowTouchHandler and posts an action after one second. Other modes cancel a
 * CountDownTimer and record the cancel time on the owner dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import app.dialog.CustomDialogFragment;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final int mode;
	final Object owner;
    final Object target;

    public DialogCancelListener(Object owner, Object target, int mode) {
    	this.mode = mode;
    	this.owner = owner;
        this.target = target;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		switch(mode) {
		case 0:
			(new BackgroundTask(1, this)).launch();
	    	((CustomDialogFragment) target).close();
			break;
		default:
			((CountDownTimer) target).cancel();
			((sTracksDialog) owner).lastCancelTime = System.currentTimeMillis();
			break;
		}
	}
}
