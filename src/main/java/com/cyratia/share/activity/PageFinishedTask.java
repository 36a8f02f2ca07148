/*
 * Launched when a page finishes loading; its work only posts ActionRunnable action 2 to the UI
 * thread of the client's activity.
 */
package com.cyratia.share.activity;

import app.stats.BackgroundTask;

final class PageFinishedTask extends BackgroundTask {

	final PageWebViewClient o;
	PageFinishedTask(PageWebViewClient o0) { o = o0; }

	@Override
	public final void doWork() {
		o.activity.runOnUiThread(new ActionRunnable(2, this));
	}
}
