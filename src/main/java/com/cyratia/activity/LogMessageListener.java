/*
 * Track reader whose log messages go to the activity's log. Every kind value takes the same path,
 * so kind does not change onLog. The Strava dialog creates one with kind 3 to read a track's
 * description.
 */
package com.cyratia.activity;

import dalvofen.TrackReader;

import java.io.File;

final class LogMessageListener extends TrackReader {
	public final int kind;
	final TrackListActivity activity;

	public LogMessageListener(TrackListActivity activity, File file, int kind) {
		super(file);
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onLog(String message) {
		switch(this.kind) {
			case 0:
				activity.logMessage(message);
				break;
			case 1:
				activity.logMessage(message);
				break;
			case 2:
				activity.logMessage(message);
				break;
			case 3:
				activity.logMessage(message);
				break;
			default:
				activity.logMessage(message);
				break;
		}
    }
}
