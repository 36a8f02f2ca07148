/*
 * Watches the authorization web page. Load errors are posted as a toast through the web view
 * activity's handler. When the page heads for the app's callback address, the text after "code="
 * is returned as extra_access_code with RESULT_OK and the activity finishes.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class StravaAuthWebViewClient extends WebViewClient
{
	Activity activity;
	final StravaWebView webView;

	@Override public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
		// The web view activity is passed as both owner and toast context, which selects the
		// Activity constructor and mode 0.
		webView.handler.post(new DelayedActionRunnable(webView, webView, "Error: " + description, 0));
    }
	
	@Override public final void onPageFinished(WebView view, String url) { }
	
	@Override public final void onPageStarted(WebView view, String url, Bitmap favicon) { }

	@Override public final boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		if(url.startsWith("http://app.example/android/strava_auth.cgi"))
		{
			Intent intent; String code;
			int pos = url.indexOf("code=");
			
			// Without a code the callback load is still blocked, but no result is set and the
			// activity stays open.
			if(pos > 0)
			{		
				code = url.substring(pos + 5);
				intent = new Intent();
				intent.putExtra("extra_access_code", code);
				
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
			return true;
		}
		else return false;
	}

	// construct
	StravaAuthWebViewClient(StravaWebView parent, Activity owner) { webView = parent; activity = owner; }
}
