/*
 * Runs on the UI thread to set the track list's tab label: mode 0 shows the export task's current
 * progress as an integer, and any other mode puts back the fixed tab text.
 */
package com.cyratia.activity;

/**************************************************************
 *  
 * UI-Runnable for updating the Strava tab label
 *
 **************************************************************/
final class TrackCountUpdater implements Runnable {

	public final int mode;
	final ExportTask task;
	
	public TrackCountUpdater(ExportTask task,int mode_) {
		mode=mode_;
		this.task=task;
	}

	@Override
	public final void run() {
		switch(mode) {
		case 0:
			TrackListActivity activity=(TrackListActivity) task.source;
			activity.stravaTab.setText(activity.formatText("%d",task.progress));
			break;
		default:
			((TrackListActivity) task.source).stravaTab.setText("Strava");
			break;
		}
	}
	
}
