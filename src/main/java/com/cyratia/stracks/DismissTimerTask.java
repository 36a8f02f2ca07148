/*
 * Runs on a Timer to close a dialog, then cancels that timer so it runs nothing more. In mode 0 it
 * also clears the owner's infoDialog, which requires the owner to be an sTracksConfig.
 */
package com.cyratia.stracks;

import app.dialog.CustomDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

//--- Timer Task to dismiss dialog after a while ---//

final class DismissTimerTask extends TimerTask {
	
	final CustomDialogFragment dialog;
	final Timer timer;
	final  sTracksDialog owner;

	public final void run() {
		switch (mode) {
			case 0:
			dialog.dismissDialog();
			((sTracksConfig) owner).infoDialog = null;
			timer.cancel();
			break;
			
			default:
			dialog.dismissDialog();
			timer.cancel();
		}
	}

	public DismissTimerTask(sTracksDialog owner, CustomDialogFragment dialog, Timer timer, int mode) {
		super();
		this.mode = mode;
		this.owner = owner;
		this.dialog = dialog;
		this.timer = timer;
	}

	public final int mode;

}
