package com.cyratia.activity;

/**
 * Loads the browser's home page from a background thread; loadUrl posts the page to the web view.
 */
final class PageLoaderThread extends Thread {
	final WebViewActivity activity;

	PageLoaderThread(WebViewActivity activity) {
		this.activity=activity;
	}

	@Override
	public final void run() {
		// homeUrl is read when the thread runs, not when it is built.
		activity.loadUrl(activity.homeUrl);
	}
}
