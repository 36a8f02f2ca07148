/*
 * Reads a track file through TrackReader and forwards each logged message to logMessage on the
 * owner's activity. The owner type is chosen by kind: 0 ImportJob, 1 RenameTrackDialogListener, 2
 * TrackFilterListener, any other TrackInfoLoadTask.
 */
package com.cyratia.activity;

import dalvofen.TrackReader;

import java.io.File;

final class TrackAnalysisTask extends TrackReader {
	final Object owner;
	public final int kind;
	
	public TrackAnalysisTask(Object owner, File file, int kind) {
		super(file);
		this.kind=kind;
		this.owner=owner;
	}
	@Override
	public final void onLog(String reportedKey) {
		switch (this.kind) {
		case 0:
			((ImportJob) this.owner).activity.logMessage(reportedKey);
			break;
		case 1: 
			((RenameTrackDialogListener) this.owner).activity.logMessage(reportedKey);
			break;
		case 2:
			((TrackFilterListener) this.owner).activity.logMessage(reportedKey);
			break;
		default:
			((TrackInfoLoadTask) this.owner).activity.logMessage(reportedKey);
		}
	}

}
