package com.cyratia.share.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download the web view is asked for to the system, which opens the URL with an app that
 * takes it.
 */
final class DownloadHandler implements DownloadListener {
	final WebViewActivity1 activity;

	DownloadHandler(WebViewActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		this.activity.startActivity(intent);
	}
}
