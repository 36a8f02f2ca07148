/*
 * Keeps the viewer's status bar in step with scrolling, writing position and percentage on every
 * scroll callback.
 */
package com.cyratia.share.activity;

import android.widget.AbsListView;

final class ScrollProgressListener implements AbsListView.OnScrollListener {

	final FileViewerActivity viewer;

	@Override
	public final void onScroll(AbsListView av, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int b = firstVisibleItem + visibleItemCount;
		int p = 0;
		// Example: rows 0 to 19 visible out of 200 give b = 20, "20 / 200" and 10 %; an empty list
		// shows 0 %.
		if(totalItemCount > 0) p = (int)(b * 100f/totalItemCount + 0.5f);
		viewer.lineCountView.setText(b + " / " + totalItemCount);
		viewer.percentView.setText(p + " %");
	}

	ScrollProgressListener(FileViewerActivity fileViewerActivity) {
		viewer = fileViewerActivity;
	}

	@Override public final void onScrollStateChanged(AbsListView av, int scrollState) {}

}
