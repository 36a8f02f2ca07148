/*
 * Reports transfer progress in the activity's status line after a fixed prefix.
 */
package com.cyratia.activity;

import app.net.ProgressCallback;

final class TrackProgressListener extends ProgressCallback
{
	final TrackListActivity activity;
	final String prefix;

	/**
	 * The percentage is rounded to nearest: 2 of 3 gives 66.67 + 0.5, shown as "  67 %".
	 */
	@Override public final void onProgress(int position, int total)	{ activity.setStatusText(prefix + activity.formatText("  %d %%", (int)(position * 100.0f / total + 0.5))); }
	
	/**
	 * Integer division by 1000, so 2500 bytes shows as "  2 kb".
	 */
	@Override public final void onBytesRead(int bytes)				{ activity.setStatusText(prefix + activity.formatText("  %d kb", bytes / 1000)); }
	
	// construct
	TrackProgressListener(TrackListActivity parent, String text) { activity = parent; prefix = text; }
}
