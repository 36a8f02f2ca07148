/*
 * Runs a full-screen browser that opens a start URL and a bookmark list passed in the launching
 * intent. onCreate splits the bookmarks into parallel name and URL arrays and wires the six
 * toolbar icons to one touch listener. It then configures the WebView with a page-loading client
 * and a download handler, and only afterwards starts the loader thread. loadUrl and the menu
 * actions hand page loads to runnables posted to the WebView and to handler, so handler must exist
 * before any load is requested.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.dialog.ButtonStyle;

import com.cyratia.share.activity.DownloadHandler;

/*******************************************************************************************************
 * 
 * Web-View Activity with bookmarks passed as intent extra
 * Bookmark list format: entries separated by ';', each entry "name url=address"
 ********************************************************************************************************/
public class WebViewActivity extends Activity {

	// Session control
	View decorView;
	WebView webView;

	Display display;
	int contentWidth,progress=100;

	// Toolbar icons
	ImageView [] toolbarIcons=new ImageView[6];

	// Url's & Bookmarks
	String homeUrl="http://www.google.de";
	String[] bookmarkNames;
	String[] bookmarkUrls;
	int bookmarkCount;

	// UI support
	Handler handler;
	
	public static final int MODE_DEFAULT;

	static {
		MODE_DEFAULT=0;
	}
	
	// UI settings
	int buttonStyle;

	/**
	 * buttonStyle is fixed at 2 here and copied into the shared ButtonStyle.activeStyle at the
	 * start of onCreate.
	 */
	public WebViewActivity() {
		int[] styles=ButtonStyle.defaultStyles;		// Loads the ButtonStyle class
		buttonStyle=2;
	}

	// Bookmark selection
	final void showBookmarkDialog() {
		// Only the first bookmarkCount slots are filled, so the names are copied into an array of
		// exactly that length to keep null entries out of the dialog.
		String[] items=new String[bookmarkCount];
		for(int i=0;i<bookmarkCount;i++) items[i]=bookmarkNames[i];
        ButtonStyle alertDialog=new ButtonStyle(this);
        alertDialog.setItems(items,new ConfirmClickListener(this,items,1));
        alertDialog.setOnCancelListener(new CancelListener(1,this));
        alertDialog.show();
    }

	// Load specified URL, reset client
	final void loadUrl(String url) {
		// progress defaults to 100. For URLs containing "biking" it is scaled from contentWidth
		// and rounded by adding .5 before truncation; for example, contentWidth 1000 gives 175.75,
		// which is stored as 176.
		progress=100;
		if(url.indexOf("biking")!=-1) progress=(int)(100*contentWidth/569f+.5);
		// Both runnables are posted rather than run inline, so the load happens on the UI thread
		// after the current call returns.
		webView.post(new UiUpdateRunnable(this,url,10));
		handler.post(new DelayedActionRunnable(this,this,url,3));
	}

	// Back
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// Start with view from XML-layout
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		
	    ButtonStyle.activeStyle=buttonStyle;

		decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		// Get window size
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // contentWidth is the screen width minus a 45 dp icon column converted to pixels; for
        // example, 1080 px at density 2 gives 1080 - 90 = 990.
        int iconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		Point size = new Point();
		display.getSize(size);
        contentWidth=size.x-iconWidth;
		
		// Get URL's & names from intent extras
		Intent intent=getIntent();
		homeUrl=intent.getStringExtra("url");

		String bookmarkList="";
		if(intent.hasExtra("bookmarks")) bookmarkList=intent.getStringExtra("bookmarks");
		// Entries without "url=" are skipped, so bookmarkCount can be smaller than the arrays.
		// With no extra, the empty string splits into one empty entry, which leaves the count at
		// 0; "Map url= /x ;bad" yields name "Map", URL "/x" and a count of 1.
		String[] array=bookmarkList.split(";");
		int arrayLength=array.length;
		bookmarkNames=new String[arrayLength];
		bookmarkUrls=new String[arrayLength];
		bookmarkCount=0;
		for(int i=0;i<arrayLength;i++) {
			String string=array[i];
			int i_index=string.indexOf("url=");
			if(i_index==-1) continue;
			bookmarkNames[bookmarkCount]=string.substring(0,i_index).trim();
			bookmarkUrls[bookmarkCount]=string.substring(i_index+4).trim();
			bookmarkCount++;
		}

		// Get a handler for updates from non-UI threads
		handler = new Handler();

		// Toolbar icon listeners
		toolbarIcons[0]=((ImageView)findViewById(R.id.button_back));
		toolbarIcons[1]=((ImageView)findViewById(R.id.button_home));
		toolbarIcons[2]=((ImageView)findViewById(R.id.button_star));
		toolbarIcons[3]=((ImageView)findViewById(R.id.button_reload));
		toolbarIcons[4]=((ImageView)findViewById(R.id.button_zoom_in));
		toolbarIcons[5]=((ImageView)findViewById(R.id.button_zoom_out));
		ToolbarTouchListener touchListener=new ToolbarTouchListener(this,0);
		for(int i=0;i<6;i++) {
			toolbarIcons[i].setOnTouchListener(touchListener);
		}

		// Hide progress bar
		ProgressBar bar=(ProgressBar) findViewById(R.id.webview_progressbar);
		bar.setVisibility(View.INVISIBLE);

		// Set up browser
		webView=(WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebClientHandler(this));	// Client handles page loading
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.setVerticalScrollBarEnabled(false);
	    webView.setHorizontalScrollBarEnabled(false);
		
		// Support downloads
	    webView.setDownloadListener(new DownloadHandler(this));
	    
		// Load home page
	    new PageLoaderThread(this).start();

	}

	// Options menu
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview,menu);	// Add items to action bar if present
		return true;
	}

	// Menu item listener
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Every branch, and any unmatched item, returns true, so each selection is reported as
		// handled.
		switch(item.getItemId()) {
			
		// Bookmark
		case R.id.webview_menu_bookmarks:
			showBookmarkDialog();
			return true;
			
		// Home
		case R.id.webview_menu_home:
			// Home loads a fixed address and ignores the homeUrl taken from the intent.
			loadUrl("http://www.google.de");
			return true;
		
		// Reload		
		case R.id.webview_menu_reload:
			// Reload clears the WebView databases, history and cache, then reloads the current URL
			// through loadUrl, so the progress rule is applied again.
			getApplicationContext().deleteDatabase("webview.db");
			getApplicationContext().deleteDatabase("webviewCache.db");
			webView.clearHistory();
			webView.clearCache(true);
			loadUrl(webView.getUrl());
			return true;

		// Back
		case R.id.webview_menu_back:
			finish();
			return true;
			
		}
		return true;
	}
}
