/*
 * A confirmation dialog titled "Download Waypoints". Confirming shows an indeterminate progress
 * dialog and starts an ActionTask that carries this dialog, the progress dialog and mode 1.
 */
package com.cyratia.activity;

import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialog;

final class WayPointDownloadTask extends ConfirmDialog {
	final WayPointListActivity activity;

    @Override
	public final void onPositiveClick() {
	    ProgressDialog progress = new ProgressDialog(activity);
	    progress.setProgressStyle(1);
	    progress.setIndeterminate(true);
	    progress.setMessage("Receiving Waypoints ...");
	    progress.showDialogDefault();
	    (new ActionTask(this, progress, 1)).start();
	}

    /**
     * owner hosts the confirmation dialog, while activity hosts the progress dialog opened on
     * confirm.
     */
    WayPointDownloadTask(WayPointListActivity activity, WayPointListActivity owner, String message) {
        super(owner, message, "Download Waypoints");
        this.activity = activity;
    }
}
