/*
 * Builds the zoom level choices for offline tile download. Leading fully cached levels from 0 to
 * 18 are reported as one line. Each later level gets its missing tile count and a checkbox posted
 * to the UI thread. After a pause, ActionRunnable 8 finishes the dialog.
 */
package com.cyratia.stracks;

import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.ProgressDialog;
import app.dialog.CustomDialogFragment;
import app.stats.BackgroundTask;

final class TileDownloadTask extends BackgroundTask {
	final long[] counts;
	final LinearLayout layout;
	final CheckBox[] boxes;
	final TextView textView;
	final sTracksDialog dialog;
	final Typeface typeface;
	final ProgressDialog progress;
	final CustomDialogFragment settingsDialog;

	@Override
	public final void doWork() {
		
		// count the levels whose tiles are all cached
		int startZ = 0;
		// startZ ends as the number of leading complete levels: if 0 to 5 are fully cached but 6
		// is not, it is 6 and the text reads "Zoom 0-5: complete". If every level is complete it
		// is 19 and no checkboxes follow.
		for (startZ = 0; startZ <= 18; startZ++) {
			if (dialog.mapView.countTotalTiles(0, startZ) != dialog.mapView.countCachedTiles(0, startZ))
				break;
		}
		if (startZ > 0) {
			String text = String.format("Zoom 0-%d: complete", startZ-1);
			this.dialog.runOnUiThread(new UiTask(this, text, 4));
		}
		
		// add a checkbox for each level
		for (int i = startZ; i <= 18; i++) {
			long total = dialog.mapView.countTotalTiles(i, i);
			final long cached = dialog.mapView.countCachedTiles(i, i);
			// Indexed by zoom level, so counts and boxes need at least 19 slots; slots below
			// startZ are left as they were.
			counts[i] = total - cached;
			// An extra space is added when startZ is above 10.
			String text = String.format("Zoom  %s%2d: %d", (startZ <= 10 ? "" : " "), i, counts[i]);
			// The checkbox is made here but labelled and added to the layout on the UI thread by
			// UiRunnable.
			final CheckBox checkBox = settingsDialog.newCheckBox();
			boxes[i] = checkBox;
			dialog.runOnUiThread(new UiRunnable(this, checkBox, text));
		}
		try {
			// The pause comes before the final UI action; an interrupt is ignored.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		this.dialog.runOnUiThread(new ActionRunnable(8, this));
	}

	TileDownloadTask(sTracksConfig owner, CustomDialogFragment settingsDialog, Typeface typeface, LinearLayout layout, long[] counts, CheckBox[] boxes, TextView textView, ProgressDialog progress) {
		this.dialog = owner;
		this.settingsDialog = settingsDialog;
		this.typeface = typeface;
		this.layout = layout;
		this.counts = counts;
		this.boxes = boxes;
		this.textView = textView;
		this.progress = progress;
	}
}
