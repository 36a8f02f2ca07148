/*
 * WebViewClient for WebViewActivity that loads each clicked link in the same WebView and tells the
 * activity when a page finishes loading or an error is reported.
 */
package com.cyratia.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.ProtocolCodes;

final class WebClientHandler extends WebViewClient {

    final WebViewActivity activity;

    WebClientHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The view loads the URL itself, and returning true reports the link as handled.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // runOnUiThread runs the SwitchRunnable with kind 10 at once when already on the UI
        // thread, and queues it otherwise.
        activity.runOnUiThread(new SwitchRunnable(10, this));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The description is prefixed with "Error: " and passed, with the activity, to
        // DelayedActionRunnable kind 3 on the activity's handler.
        activity.handler.post(new DelayedActionRunnable(activity, activity, ProtocolCodes.concatStrings("Error: ", description), 3));
    }
}
