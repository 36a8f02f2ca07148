/*
 * Opens the Strava OAuth authorization page in a full-screen WebView, with StravaAuthWebViewClient
 * handling its page navigation. A back press closes the activity.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import strava.StravaCallback;

public class StravaWebView extends Activity
{
  Handler handler;
  WebView webView;

  @Override
  public final void onBackPressed()
  {
    super.onBackPressed();
    this.finish();
  }

  @Override
  public final void onCreate( final Bundle data )
  {
    // The no-title theme and the WebView are set up on every create, so each launch starts a fresh
    // authorization page.
    super.onCreate( data );
    this.setTheme( android.R.style.Theme_NoTitleBar );
    this.handler = new Handler();
    WebView web_view = new WebView( this );
    this.webView = web_view;
    setContentView( web_view );
    this.webView.setWebViewClient( new StravaAuthWebViewClient( this, this ) );
    WebSettings settings = this.webView.getSettings();
    settings.setLoadWithOverviewMode( true );
    settings.setUseWideViewPort( true );
    this.webView.setVerticalScrollBarEnabled( false );
    this.webView.setHorizontalScrollBarEnabled( false );
    // Clears every stored cookie first, so an earlier Strava session in the WebView is not reused
    // and the login page appears again.
    CookieManager.getInstance().removeAllCookie();
    // Requests an authorization code with activity read and write scope. Under OAuth the redirect
    // URI has to match the one registered for this client id.
    this.webView.loadUrl( StravaCallback.baseUrl + "/oauth/authorize?client_id=" + StravaCallback.clientId + "&response_type=code&redirect_uri=http://app.example/android/strava_auth.cgi&scope=activity:write,activity:read&state=mystate&approval_prompt=auto" );
  }
}
