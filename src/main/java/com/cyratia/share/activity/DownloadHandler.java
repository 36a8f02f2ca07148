package com.cyratia.share.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download a web view (WebViewActivity, WebViewActivity1) is asked for to the system, which opens the URL with an app that
 * takes it.
 */
public final class DownloadHandler implements DownloadListener {
	final Activity activity;

	public DownloadHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Only the URL is used; user agent, disposition, type and length are ignored.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Without the catch, a URL no installed app takes would crash the activity.
		try {
			this.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no installed app can open this URL
		}
	}
}
