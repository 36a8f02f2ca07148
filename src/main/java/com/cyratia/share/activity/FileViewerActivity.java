/*
 * Read-only text viewer: onCreate takes the path and optional menu icon from the Intent, builds a
 * title bar, a line list and a status bar, and loads the file into the fixed lines array. The
 * filter keeps only lines containing its text, while findNext walks the loaded lines for
 * searchPattern, records the hit in matchIndex and scrolls to it. FileLineAdapter draws from
 * lines, lineCount and matchIndex, and ScrollProgressListener keeps the status bar's position and
 * percentage current.
 */
package com.cyratia.share.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;
import app.dialog.DialogCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileViewerActivity extends FragmentActivity {


	// constants
	int titleBgColor = 0xff003d8f;
	int accentColor = 0xffeeee77;
	/**
	 * Drawable id for the top-right menu button; 0 or less means no button.
	 */
	int menuImageRes = 0;

	// viewer
	LinearLayout rootLayout;   // content view for onCreate()
	TextView titleView;        // view at top, contains file name
	LinearLayout topBar;
	ImageButton actionButton;  // menu button right top (optional)
	String filePath;
	File file;                 // the file to load
	/**
	 * loadFile compares it with each line in lowercase, so matching ignores case only when filter
	 * itself is lowercase; null loads every line.
	 */
	String filter = null;
	/**
	 * Matched against lowercased lines like filter; the empty string disables findNext.
	 */
	String searchPattern = ""; // pattern for findNext()

	// list
	ListView listView;
	/**
	 * Fixed capacity of 65536; loadFile counts lines past it without storing them, then cuts
	 * lineCount back to the capacity.
	 */
	String[] lines = new String[65536];
	/**
	 * Number of valid entries in lines; FileLineAdapter reports it as the item count.
	 */
	int lineCount = 0;
	int matchIndex = -1;       // current match, needed for findNext
	BaseAdapter lineAdapter;

	// state
	DialogCallback popupMenu;
	LinearLayout statusBar;
	TextView percentView;
	TextView lineCountView;


	// **** file loading ***********************************************


	final void loadFile() {
		titleView.setText(file.getName());
		// A missing file returns before lineCount is reset, so the list keeps whatever it showed
		// before.
		if(!file.exists()) return;
		// A reload overwrites from slot 0; higher slots keep old text but stay hidden because the
		// adapter stops at lineCount.
		lineCount = 0;
		try {
			FileReader inputFile = new FileReader(file);
			BufferedReader bufferReader = new BufferedReader(inputFile);
			String currentLine;
			while((currentLine = bufferReader.readLine()) != null) {
				// With a filter, a line is kept when its lowercase form contains it: filter "err"
				// keeps "Error 5" and drops "Done".
				if(filter == null || currentLine.toLowerCase().indexOf(filter) != -1) {
					if (lineCount < lines.length) lines[lineCount] = currentLine;
					lineCount++;
				}
			}
			inputFile.close();
			bufferReader.close();
		} catch(IOException e) {
			Toast.makeText(FileViewerActivity.this, "FileViewer: " + e.toString(), Toast.LENGTH_SHORT).show();
		}
		// Example: a 70000-line file shows a toast with 70000 and then keeps 65536 lines.
		if(lineCount > lines.length) { // > 65536
			Toast.makeText(this, "" + lineCount + "  Lines", Toast.LENGTH_SHORT).show();
			lineCount = lines.length;
		}
		lineCountView.setText("" + lineCount);
		lineAdapter.notifyDataSetChanged();
	}


	// **** scrolling ************************************************


	final void scrollToLine(int line) {
		Toast.makeText(this, "scrollTo: " + line, Toast.LENGTH_SHORT).show();
		lineAdapter.notifyDataSetChanged();
		// Posting defers the jump until the list has had a chance to pick up the data change.
		listView.post(new ScrollToPositionRunnable(this, line));
	}


	// **** find next ************************************************


	final void findNext() {
		// An empty pattern returns at once, leaving matchIndex unchanged.
		if(searchPattern.equals("")) return;
		int pos0 = matchIndex;
		int k = -1;
		// Cleared first so a failed search leaves no match recorded.
		matchIndex = -1;
		// The search wraps: with 10 lines and matchIndex 8 it checks rows 9, 0, 1 … 8, and from -1
		// it starts at row 0. With lineCount 0 the loop is skipped, so there is no modulo by zero
		// and the not-found toast shows.
		for (int i = 0; i < lineCount; i++) {
			k = (pos0 + 1 + i) % lineCount;
			if(lines[k].toLowerCase().indexOf(searchPattern) != -1) {
				matchIndex = k;
				break;
			}
		}
		if (matchIndex == -1) {
			Toast.makeText(this, "Pattern not found", Toast.LENGTH_SHORT).show();
		}
		else {
			scrollToLine(matchIndex);
			lineAdapter.notifyDataSetChanged();
		}
	}


	// **** export, filter, find ************************************


	/**
	 * Offers the file to other apps.
	 */
	final void sendFile() {
		Intent send = new Intent(Intent.ACTION_SEND);
		// The FileProvider authority is the package name, so the manifest's provider must declare
		// that authority and cover the file's folder.
		Uri uri = FileProvider.getUriForFile(this, getPackageName(), file);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the receiving app read the content URI without a storage permission of its own.
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, "Export File"));
	}


	/**
	 * Asks for the text that shown lines must contain; Clear shows all lines again.
	 */
	final void startFilterInput() {
		showInputDialog("Filter", filter, 0);
	}


	/**
	 * Asks for the text to find; Clear ends the search.
	 */
	final void startSearchDialog() {
		showInputDialog("Find", searchPattern, 1);
	}


	/**
	 * Shared by filter and find: mode 0 means filter and 1 means search for both listeners, and
	 * value pre-fills the field unless null.
	 */
	final void showInputDialog(String title, String value, int mode) {
		CustomDialogFragment D = new CustomDialogFragment(this, title);
		D.setTitleTextSize(20);
		EditText t = D.newEditText();
		t.setSingleLine(true);
		t.setTextSize(20);
		if(value != null) t.setText(value);
		D.wrapView(t);
		D.setPositiveButton("OK", new FilterInputListener(this, t, mode));
		D.setNegativeButton("Clear", new FilterClearListener(this, mode));
		D.showDialog(false);
	}


	// **** onBackPressed ********************************************


	@Override public final void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("file_viewer", "ok");
		setResult(RESULT_OK, intent);
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		super.onBackPressed();
	}


	// **** onCreate for lifecycle ***********************************


	@Override public final void onCreate(Bundle savedInstanceState) {

		// onCreate = super + initialization
		CustomDialogFragment.defaultTheme = 2;
		// Window setup comes before setContentView, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// Drawing the system bar backgrounds, with the translucent flag cleared, is what lets
		// setStatusBarColor take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(0xff00285e);
		super.onCreate(savedInstanceState);


		// get parameters
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		filePath = b.getString("file_name");
		// A missing menu_image gives 0, and the explorer passes -1 when it has no icon; both leave
		// out the action button.
		menuImageRes = b.getInt("menu_image", 0);
		file = new File(filePath);
		// Density factor truncated, not rounded as in the explorer: 420 dpi gives 2.
		int scale = (int)(getResources().getDisplayMetrics().densityDpi/160f * 1.0f);


		// top bar
		topBar = new LinearLayout(this);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		titleView = new TextView(this);
		titleView.setTextSize(18);
		titleView.setSingleLine(true);
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundColor(titleBgColor);
		titleView.setPadding(5*scale, 4*scale, 5*scale, 5*scale);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setClickable(true);
		titleView.setOnClickListener(new NavClickListener(this, 0));
		topBar.addView(titleView);
		((LinearLayout.LayoutParams)titleView.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)titleView.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)titleView.getLayoutParams()).weight = 1;
		// Without a positive icon id, actionButton stays null and is still given to the popup as
		// its anchor.
		if(menuImageRes > 0) {
			actionButton = new ImageButton(this);
			actionButton.setPadding(10*scale, 7*scale, 10*scale, 10*scale);
			actionButton.setBackgroundColor(titleBgColor);
			actionButton.setImageResource(menuImageRes);
			actionButton.setOnTouchListener(new HighlightTouchListener(this, 2));
			actionButton.setOnClickListener(new NavClickListener(this, 1));
			topBar.addView(actionButton);
			((LinearLayout.LayoutParams)actionButton.getLayoutParams()).leftMargin = scale;
			((LinearLayout.LayoutParams)actionButton.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
		}


		// status bar
		statusBar = new LinearLayout(this);
		statusBar.setOrientation(LinearLayout.HORIZONTAL);
		lineCountView = new TextView(this);
		lineCountView.setTextSize(18);
		lineCountView.setSingleLine(true);
		lineCountView.setTextColor(0xff222222);
		lineCountView.setBackgroundColor(0xffdddddd);
		lineCountView.setPadding(5*scale, 3*scale, 5*scale, 3*scale);
		lineCountView.setGravity(Gravity.CENTER_VERTICAL);
		percentView = new TextView(this);
		percentView.setTextSize(18);
		percentView.setSingleLine(true);
		percentView.setTextColor(0xff222222);
		percentView.setBackgroundColor(0xffdddddd);
		percentView.setPadding(5*scale, 3*scale, 5*scale, 3*scale);
		percentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		statusBar.addView(lineCountView);
		((LinearLayout.LayoutParams)lineCountView.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)lineCountView.getLayoutParams()).weight = 1;
		statusBar.addView(percentView);
		((LinearLayout.LayoutParams)percentView.getLayoutParams()).width = 100*scale;


		// list
		listView = new ListView(this);
		lineAdapter = new FileLineAdapter(this);
		listView.setAdapter(lineAdapter);
		// Its onScroll rewrites lineCountView, replacing the plain total that loadFile writes.
		listView.setOnScrollListener(new ScrollProgressListener(this)); // AbsListView.OnScrollListener


		// main layout
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(topBar);
		((LinearLayout.LayoutParams)topBar.getLayoutParams()).height = 42 * scale;
		rootLayout.addView(listView);
		((LinearLayout.LayoutParams)listView.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)listView.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = 1;
		rootLayout.addView(statusBar);


		// menu setup
		setContentView(rootLayout);
		popupMenu = new OptionsCallback(this, this, 1);
		popupMenu.setAnchor(actionButton);
		popupMenu.setModal(true);
		popupMenu.prepare();
		// 150 dp in pixels, truncated: 420 dpi gives 393.
		popupMenu.setWidth((int)(getResources().getDisplayMetrics().densityDpi/160f*150f));
		popupMenu.addItem("Top", 0, 1);
		popupMenu.addItem("Bottom", 0, 2);
		popupMenu.addItem("Export", 0, 3);
		popupMenu.addItem("Filter", 0, 4);
		popupMenu.addItem("Find", 0, 5);
		popupMenu.addItem("Exit", 0, 6);


		// load
		loadFile();
	}


	/**
	 * These lifecycle overrides only forward to super; being final, they cannot be overridden by
	 * subclasses.
	 */
	@Override protected final void onDestroy() {
		super.onDestroy();
	}


	@Override protected final void onPause() {
		super.onPause();
	}


	@Override protected final void onRestart() {
		super.onRestart();
	}


	@Override protected final void onResume() {
		super.onResume();
	}


	@Override protected final void onStart() {
		super.onStart();
	}


	@Override protected final void onStop() {
		super.onStop();
	}


}
