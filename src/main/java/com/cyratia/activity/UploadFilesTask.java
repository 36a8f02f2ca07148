/*
 * Uploads the given track files through the activity's sync client after an sTracks login check.
 * It then dismisses the progress dialog and either finishes the activity or refreshes the list.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;
import app.stats.BackgroundTask;

import java.io.File;

final class UploadFilesTask extends BackgroundTask {
	final TrackListActivity activity;
	final File[] files;
	final boolean finishAfter;
	final boolean openAfter;

	UploadFilesTask(TrackListActivity activity, File[] files, boolean exit, boolean open) {
		this.activity = activity;
		this.files = files;
		finishAfter = exit;
		openAfter = open;
	}

	@Override
	public final void doWork() {
		TrackListActivity activity = this.activity;
		File[] files = this.files;
		boolean exit = finishAfter;
		boolean open = openAfter;
		ProgressDialog progressDialog = activity.progressDialog;
		// An empty array skips the login and upload but still runs the pause and dismissal below.
		if(files.length != 0)
		{
			activity.logMessage("stracks_upload: format = trk");
			if(activity.checkSTracksLogin(true))
			{
				ImportProgressListener listUpdater;
				activity.syncClient.connect(listUpdater = new ImportProgressListener(activity, progressDialog, 0));
				// A non-zero error after connect skips the upload and only logs the client's
				// message.
				if(activity.syncClient.getError() != 0)
				{
					activity.logMessage(activity.syncClient.getErrorMessage());
				} else
				{
					activity.syncClient.uploadFiles(files);
				}
			}
		}
		try
		{
			Thread.sleep(2500L);
		}
		catch(InterruptedException interruptedexception) { }
		activity.dismissProgress(activity.progressDialog);
		if(exit) {
			try
			{
				Thread.sleep(1000L);
			}
			catch(InterruptedException interruptedexception1) { }
			activity.finish();
		} else
		{
			activity.refreshList(1, false);
			// open passes only the first file to uploadFit.
			if(open)
			{
				activity.uploadFit(files[0]);
				return;
			}
		}
	}
}
