package com.cyratia.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download the browser is asked for to the system, which opens the URL with an app that
 * takes it.
 */
final class WebDownloadListener implements DownloadListener {
	final WebViewActivity activity;

	WebDownloadListener(WebViewActivity activity) {
		this.activity=activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
}
