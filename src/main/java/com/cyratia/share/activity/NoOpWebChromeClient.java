/*
 * Ignores page-load progress reported by a WebView.
 */
package com.cyratia.share.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class NoOpWebChromeClient extends WebChromeClient {

	@Override
	public final void onProgressChanged(WebView view, int progress) {
	}
}
