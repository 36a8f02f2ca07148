/*
 * Keeps page loads inside the same WebView and reacts to page events for WebViewActivity1. The
 * host of the first started page becomes authHost. HTTP auth requests from that host, compared
 * ignoring case, get a fixed user name and password, and all others are cancelled. Finished pages
 * launch a PageFinishedTask, and load errors show a toast.
 */
package com.cyratia.share.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageWebViewClient extends WebViewClient {

	final WebViewActivity1 activity;
	private String authHost;
	PageWebViewClient(WebViewActivity1 a0) { activity = a0; }

	@Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// authHost is set once and never replaced, so later navigation to other hosts does not
		// change which host receives the credentials.
		if (authHost == null && url != null) {
			authHost = Uri.parse(url).getHost();
		}
    }

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL here stops the WebView from handling it a second
		// time.
		view.loadUrl(url);
		return true;
	}
	@Override
	public final void onPageFinished(WebView view, String url) {
		new PageFinishedTask(this).launch();
	}

	@Override
	public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
			String host, String realm) {
		if (authHost != null && host != null && authHost.equalsIgnoreCase(host)) {
			handler.proceed("root", "PASSWORD_PLACEHOLDER");
		} else {
			handler.cancel();
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.runOnUiThread(new ToastRunnable(activity, "Error: "+description, 1));
	}
}
