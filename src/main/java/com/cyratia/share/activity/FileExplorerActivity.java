/*
 * Folder browser that lists currentDir and lets the user move up, jump to a root folder, open
 * files and return the chosen folder path to the caller. onCreate reads its settings from the
 * Intent, builds the path bar, list and bottom buttons, and prepares the popup menu. Every move
 * goes through navigateTo, which sets currentDir and calls refreshList to rebuild fileList from
 * disk. Listener classes keep a reference to this activity and call these package-private methods
 * and fields.
 */
package com.cyratia.share.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialogFragment;
import app.dialog.DialogCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileExplorerActivity extends FragmentActivity {

	Handler handler;

	/**
	 * Start folder and target of the root button; "/" unless the file_path extra replaces it.
	 */
	File rootDir;							// root directory
	/**
	 * Folder shown in the list; refreshList and onBackPressed dereference it, which is why
	 * navigateTo never stores null.
	 */
	File currentDir;						// current directory
	String packageName;
	/**
	 * Removable storage folder path, from the scan in onCreate or the sd_external_path extra; it
	 * stays null when neither supplies one.
	 */
	String externalPath;
	File sdCardDir;
	File externalStorageDir;
	boolean showHiddenFiles = false;		// display hidden files
	boolean isDevel = false;
	/**
	 * Suffixes tested by isExtensionValid; they stay empty unless the file_extensions extra is
	 * given, and while empty no file passes.
	 */
	String[] extensions;

	/**
	 * Whole-number density factor, densityDpi/160 rounded: 480 dpi gives 3, 420 dpi gives 3;
	 * layout pixel sizes are multiplied by it.
	 */
	int scale = 1;
	TextView pathView;
	ImageButton menuButton;
	ListView listView;
	ArrayList fileList;
	FileListAdapter2 adapter;
	DialogCallback popupMenu;

	/**
	 * Subclasses override these to supply drawable ids, with -1 meaning none; getMenuIconRes
	 * decides whether a menu button is built.
	 */
	protected int getHomeIconRes() {return -1;}

	protected int getBackIconRes() {return -1;}

	protected int getMenuIconRes() {return -1;}

	int startMode = 2;
	int bgColor = 0xff999999;
	int pressedColor = 0xffeeee77;
	int normalColor = 0xffeeeeee;
	int textColor = 0xff222222;


	/**
	 * Depth-first: children are deleted before their folder, since File.delete fails on a folder
	 * that still has entries.
	 */
	static void deleteRecursive(File f) {
		if (f.isDirectory()) {
			for (File f1 : f.listFiles()) deleteRecursive(f1);
		}
		f.delete();
	}


	// -- navigate -----------------------------------------------------


	final void navigateTo(File toDir) {
		if (toDir == null) return;
		currentDir = toDir;
		refreshList();
	}


	// -- back ---------------------------------------------------------


	@Override
	public final void onBackPressed() {
		File toDir = currentDir.getParentFile(); // parent dir or null
		// Back climbs one folder, but finishes instead at the file-system root or when the current
		// folder's name equals the package name, which is treated as the top.
		if(toDir != null && !currentDir.getName().equals(packageName)) {
			navigateTo(toDir);
		}else {finish();}
	}


	// -- onCreate -----------------------------------------------------


	@Override protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomDialogFragment.defaultTheme = 2;


		// init
		scale = (int)(getResources().getDisplayMetrics().densityDpi/160f + 0.5f);
		handler = new Handler();
		externalStorageDir = Environment.getExternalStorageDirectory();
		sdCardDir = null;
		try {
			// Each app-specific external folder is cut at "/Android" to get its volume root; a
			// volume whose canonical path differs from the primary external storage counts as the
			// SD card. sdCardDir keeps the app folder itself, the last such volume wins, and any
			// exception, such as an unavailable volume's null entry, ends the scan keeping what
			// was found.
			File[] dirs = getExternalFilesDirs(null);
			for(int i = 0; i < dirs.length; i++) {
				String p = dirs[i].getPath();
				int k = p.indexOf("/Android");
				if(k != -1) {
					File d = new File(p.substring(0, k));
					if(!d.getCanonicalPath().equals(externalStorageDir.getCanonicalPath())) {
						sdCardDir = dirs[i];
						externalPath = sdCardDir.getPath();
					}
				}
			}
		} catch(Exception e) {}
		rootDir = new File("/");


		// get parameters
		extensions = new String[0];
		Intent intent = getIntent();
		if(intent.hasExtra("sd_external_path")) {
			externalPath = intent.getStringExtra("sd_external_path");
			sdCardDir = new File(externalPath);
		}
		if(intent.hasExtra("file_path")) {
			rootDir = new File(intent.getStringExtra("file_path"));
		}
		packageName = getPackageName();
		isDevel = packageName.endsWith("devel");
		currentDir = rootDir;
		if(intent.hasExtra("show_hidden_files")) {
			showHiddenFiles = intent.getBooleanExtra("show_hidden_files", false);
		}
		if(intent.hasExtra("file_extensions")) {
			ArrayList al = intent.getStringArrayListExtra("file_extensions");
			extensions = (String[])(al.toArray(new String[al.size()]));
            Log.v("FileExplorer", "extensions n = " + extensions.length);
            if(extensions.length > 0) Log.v("FileExplorer", "ext = " + extensions[0]);

        }


		// title
		LinearLayout topBar = new LinearLayout(this);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		pathView = new TextView(this);
		pathView.setTextSize(19);
		pathView.setTextColor(Color.WHITE);
		pathView.setBackgroundColor(bgColor);
		pathView.setPadding(6*scale, 4*scale, 0*scale, 4*scale);
		pathView.setGravity(Gravity.CENTER_VERTICAL);
		pathView.setClickable(true);
		pathView.setOnClickListener(new UpButtonListener(this, 0));
		topBar.addView(pathView);
		((LinearLayout.LayoutParams)pathView.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)pathView.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)pathView.getLayoutParams()).weight = 1;
		int menuIcon = getMenuIconRes();
		// The menu button exists only when a subclass supplies an icon; otherwise menuButton stays
		// null and is still passed to the popup as its anchor.
		if(menuIcon != -1) {
			menuButton = new ImageButton(this);
			menuButton.setPadding(10*scale, 7*scale, 10*scale, 10*scale);
			menuButton.setBackgroundColor(bgColor);
			menuButton.setImageResource(menuIcon);
			menuButton.setOnTouchListener(new HighlightTouchListener(this, 1));
			menuButton.setOnClickListener(new UpButtonListener(this, 1));
			topBar.addView(menuButton);
			((LinearLayout.LayoutParams)menuButton.getLayoutParams()).leftMargin = scale;
			((LinearLayout.LayoutParams)menuButton.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
		}


		// list
		listView = new ListView(this);
		listView.setId(android.R.id.list);


		// explorer buttons
		LinearLayout ll = new LinearLayout(this);
		ExplorerDialog ed1 = new ExplorerDialog(this, this, " .. ", 0);
		// The root button shows "/" plus rootDir's name, so a root of "/" is labelled just "/".
		ExplorerDialog ed2 = new ExplorerDialog(this, this, "/" + rootDir.getName(), 1);
		ExplorerDialog ed3 = new ExplorerDialog(this, this, "exit", 2);


		// main layout
		LinearLayout root_layout = new LinearLayout(this);
		root_layout.setOrientation(LinearLayout.VERTICAL);
		root_layout.addView(topBar);
		((LinearLayout.LayoutParams)topBar.getLayoutParams()).height = 40 * scale;
		root_layout.addView(listView);
		((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = 1;
		((LinearLayout.LayoutParams)listView.getLayoutParams()).leftMargin = 1;
		((LinearLayout.LayoutParams)listView.getLayoutParams()).rightMargin = 1;
		root_layout.addView(ll);
		// One shared LayoutParams with width 0 and weight 1 splits the bar into three equal
		// buttons.
		LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(0, 42*scale);
		ll1.weight = 1;
		ll1.leftMargin = 1; ll1.rightMargin = 1;
		ll.addView(ed1, ll1);
		ll.addView(ed2, ll1);
		ll.addView(ed3, ll1);


		// listener
		listView.setOnItemClickListener(new FileClickListener(this));
		listView.setOnItemLongClickListener(new FileLongClickListener(this));


		// init list adapter
		fileList = new ArrayList();
		// The adapter wraps fileList itself, so refreshList must clear and refill this same list
		// and then notify, never replace it.
		adapter = new FileListAdapter2(this, this, fileList);
		listView.setAdapter(adapter);


		// menu setup
		setContentView(root_layout);
		popupMenu = new OptionsCallback(this, this, 0);
		popupMenu.setAnchor(menuButton);
		popupMenu.setModal(true);
		popupMenu.prepare();
		// Popup width is 150 dp in pixels: at 480 dpi, 3 × 150 = 450.
		popupMenu.setWidth((int)(getResources().getDisplayMetrics().densityDpi/160f*150f + 0.5));
		popupMenu.addItem("App Folder", 0, 0);
		popupMenu.addItem("New File", 0, 1);
		popupMenu.addItem("Exit", 0, 2);
	}


	// -- onResume ---------------------------------------------------------


	@Override protected final void onResume() {
		// The list is rebuilt on every resume, so changes made while another activity was on top
		// show at once.
		refreshList();
		super.onResume();
	}


	// -- file menu --------------------------------------------------------


	final void showFileMenu(int pos, File f) {
		CustomDialogFragment menu = new CustomDialogFragment(this, f.getName());
		menu.setTitleTextSize(20);
		String[] items = {"View", "Open", "Share", "Select", "Rename", "Delete"};
		menu.setAdapter2(
			new FileListAdapter(this, items),
			new FileActionListener(this, f, pos, menu)
		);
		menu.showDialog(false);
	}


	// -- new file -----------------------------------------------------


	/**
	 * Asks for a name and a text and writes them as a new file in the current folder.
	 */
	final void startFileWriter() {
		CustomDialogFragment D = new CustomDialogFragment(this, "New File");
		D.setTitleTextSize(20);
		EditText name = D.newEditText();
		name.setHint("Name");
		name.setTextSize(20);
		EditText content = D.newEditText();
		content.setHint("Text");
		content.setTextSize(18);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(name);
		ll.addView(content);
		D.wrapView(ll);
		// Save hands both text fields to FileRenameOrSaveListener in mode 1; the file is written
		// there, not here.
		D.setPositiveButton("Save", new FileRenameOrSaveListener(this, name, content, 1));
		D.setNegativeButton("Cancel", new DismissDialogListener(this, 2));
		D.showDialog(false);
	}


	// -- extensions ---------------------------------------------------


	/**
	 * True when the file name ends with one of the extensions, case ignored.
	 */
	final boolean isExtensionValid(File f) {
		// Only the end of the name is compared, so an entry "txt" also matches "notes.atxt".
		String name = f.getName().toLowerCase();
		for(String ext : extensions) {
			if(name.endsWith(ext.toLowerCase())) return true;
		}
		return false;
	}


	// -- viewer -------------------------------------------------------


	final void openViewer(File f) {
		// FileViewerActivity reads file_name and menu_image in its onCreate, so these keys must
		// match there; the -1 for no icon means no button, since the viewer needs a value above 0.
		Bundle b = new Bundle();
		b.putString("file_name", f.getPath());
		b.putInt("menu_image", getMenuIconRes());
		Intent i = new Intent(this, FileViewerActivity.class);
		i.putExtras(b);
		startActivity(i);
	}


	// -- refreshList -------------------------------------------------------


	final protected void refreshList() {
		File dir = currentDir;
		// Hides the app's internal data prefix: "/data/user/0/<package>/files" shows as "/files",
		// and the data folder itself, left empty, shows as "/".
		String path = dir.getPath().replace("/data/user/0/" + packageName, "");
		if(path.equals("")) {
			path = "/";
		}
		pathView.setText(path);
		fileList.clear();
		// listFiles returns null for an unreadable folder or a plain file, which leaves the list
		// empty.
		File[] listDir = dir.listFiles();
		File f;
		int i;
		if(listDir != null) {
			for(i = 0; i < listDir.length; i++) {
				f = listDir[i];
				if(f.isHidden() && !showHiddenFiles) continue;
				fileList.add(f);

			}
			Collections.sort(fileList, new FileComparator());
		}
		adapter.notifyDataSetChanged();
	}


}
