/*
 * Full-screen web page viewer: it loads the url extra at the initial zoom from the scale extra,
 * and back steps through page history before leaving.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

public class WebViewActivity1 extends FragmentActivity {
	
	WebView wv; // view
	
	/**
	 * Both defaults are replaced in onCreate; a missing url extra makes url null, and a missing
	 * scale gives 100.
	 */
	String url = "http://www.google.de";
	int scale = 200;
	

	@Override public final void onBackPressed() {
		// Back goes to the previous page while history exists and closes the activity only after
		// that.
		if(wv.canGoBack()) wv.goBack();
		else super.onBackPressed();
	}


	@Override public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		wv = new WebView(this);
		setContentView(wv);
		getWindow().getDecorView();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		scale = intent.getIntExtra("scale", 100);
		
		wv.setWebViewClient(new PageWebViewClient(this));
		wv.setWebChromeClient(new NoOpWebChromeClient());
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		ws.setBuiltInZoomControls(true);
		ws.setDisplayZoomControls(false);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setInitialScale(scale);
		wv.setDownloadListener(new DownloadHandler(this));
		wv.loadUrl(url);

	}

	
	@Override public final void onResume() {
	
		super.onResume();
	
	}


}
