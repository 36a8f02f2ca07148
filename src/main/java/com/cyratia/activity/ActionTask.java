/*
 * Runs one of two background jobs chosen by kind, casting target and payload to match. Kind 0
 * deletes the Strava activity whose id is the payload and refreshes the TrackListActivity target;
 * any other kind starts a BackgroundFileTask for a WayPointDownloadTask's activity, handing on the
 * payload's ProgressDialog.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;
import app.stats.BackgroundTask;

import java.io.File;

final class ActionTask extends BackgroundTask {
	final Object target;
	final Object payload; // activity id or progress dialog
	public final int kind;
	public ActionTask(Object target, Object payload, int kind) {
		this.kind=kind;
		this.target=target;
		this.payload=payload;
	}
	
	@Override
	public final void doWork() {
		File tempFile;
	
		switch (this.kind) {
		case 0: 
			((TrackListActivity) this.target).stravaClient.deleteActivity((String) this.payload);
			// A null response is the only failure reported to the user; the tabs and list are
			// refreshed either way.
			if (((TrackListActivity) this.target).stravaClient.getResponse() == null) {
				((TrackListActivity) this.target).showMessage("Strava Delete", "Something went wrong.");
			}
			((TrackListActivity) this.target).updateTabs(false);
			((TrackListActivity) this.target).refreshList(2, false);
			break;
				
		default:
			WayPointListActivity activity=((WayPointDownloadTask) this.target).activity;
			ProgressDialog dialog=(ProgressDialog) this.payload;
			{
				tempFile = new File(activity.tmpDir, "tmp.wpt");
				BackgroundFileTask backgroundTask=
					new BackgroundFileTask(activity, tempFile, dialog, 1);
				backgroundTask.launch();
			}
		}
	}

}
