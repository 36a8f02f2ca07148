/*
 * Main screen of the app, which ties app start-up, results from child screens, volume keys and the
 * lifecycle to the shared state in its parent class. onCreate starts a fresh log file, reads the
 * build time and build flavour, records the version code, asks for location and Bluetooth
 * permissions, measures the display and wires up the menu screen. It then posts the start-up
 * runnable after a short delay. onActivityResult sends each child screen's result by request code
 * to track loading, the playback dialog, waypoint dialogs, photo sending or the access-code
 * callback. A wake lock created in onCreate is held from onResume until onPause or onDestroy.
 */
package com.cyratia.stracks;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyratia.activity.StravaWebView;

import app.PackageVersionCompat;
import assets.SoundFileCache;
import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import app.elevation.Waypoint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

public class sTracksActivity extends sTracksInit
{
String appTitle = "";
SoundFileCache assetCache;
/**
 * Set in onCreate when the launching intent's "permission" extra names background location. It
 * adds that permission to the request and picks the watch-specific text in
 * onRequestPermissionsResult.
 */
boolean backgroundPermission;
String buildDate = "";
String buildFlavor = "";
DialogActionListener clickListener;
ImageView iconLeft;
ImageView iconRight;
Button linkButton;
// The menu screen's views; Root's infoText and helpButton and the map's homeButton are other things.
TextView infoText;
Button helpButton;
Button homeButton;
/**
 * Set by a back press that arrives while the menu screen is visible, whether or not the menu is
 * pinned.
 */
boolean menuDismissed;
ImageView photoView;
View popupLayer;
LinearLayout rootLayout;
boolean screenTouched;
/**
 * Counts ACTION_DOWN events since the last release. A held key delivers repeated downs, so the
 * count tells a short press from a long one; it is reset on every release.
 */
int volumeDownCount;
int volumeUpCount;

/**
 * Title for the permission dialog, and for the waypoint dialog unless the waypoint is named
 * "Home".
 */
String defaultTitle = "sTracks";
/**
 * Copied into CustomDialogFragment.defaultTheme in onCreate before any dialog is built.
 */
int dialogTheme;
float heightDp;
float widthDp;
File infoFile;
int launchMode;
/**
 * When true, a back press leaves the menu screen visible instead of hiding it.
 */
boolean menuPinned;
/**
 * Holds the checkPermissions result and becomes PERMISSION_GRANTED once all requested permissions
 * are granted. onCreate only opens the current track file when it equals PERMISSION_GRANTED.
 */
int permissionStatus;
View popupPanel;
/**
 * Full display height from getRealSize, which includes the system bars that getSize leaves out.
 */
int realHeight;
/**
 * Text of the revision.txt asset.
 */
String revision = "";
/**
 * Shown in the waypoint dialog's address field; nothing in this file assigns it.
 */
String waypointAddress = "";

// Set from the AppMetaData build flavour in onCreate.
boolean proEnabled = false;
boolean develEnabled = false;
boolean debugEnabled = false;

/**
 * Volume keys run button actions 8 and 9. A release after few downs counts as a short press and
 * runs the action, and a longer hold only shows a status. For example, a quick tap of volume up
 * gives one down, so onButtonClicked(8) runs. Returning true consumes the event, so the system
 * volume does not change.
 */
public final boolean dispatchKeyEvent (KeyEvent event)
{
	int event_action = event.getAction ();
	int event_code   = event.getKeyCode ();

	switch (event_code)
	{
		case KeyEvent.KEYCODE_VOLUME_UP:
            // With buttonActions[8] == 16 the key keeps its system behaviour (volume change) and the
            // counter is not touched.
            if (buttonActions[8] == 16) return super.dispatchKeyEvent (event);
            // Short press means fewer than 3 downs before the release.
            if (event_action == KeyEvent.ACTION_DOWN) volumeUpCount++;
            if (event_action == KeyEvent.ACTION_UP)
			{
			    if (volumeUpCount < 3) onButtonClicked (8);
			    else showStatus ("Volume Up: Long");
    			volumeUpCount = 0;
			}

			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume down only keeps its system behaviour when the display is unlocked and its
            // action is 16. While locked, the key is always consumed, so it can unlock.
            if (!locked && buttonActions[9] == 16) return super.dispatchKeyEvent (event);
            if (event_action == KeyEvent.ACTION_DOWN) volumeDownCount++;
            if (event_action == KeyEvent.ACTION_UP)
			{
			    // Volume down uses a larger threshold, fewer than 5 downs, for a short press.
			    if (volumeDownCount < 5)
			    {
			        // While locked, a short press unlocks the display and re-enables the pager
			        // instead of running action 9.
			        if (locked)
			        {
                        locked = false;
                        pager.setEnabled (true);
                        showStatus ("Display unlocked.");
			        }
			        else onButtonClicked (9);
			    }
			    else
			    showStatus ("Volume Down: Long");
    			volumeDownCount = 0;
			}

			return true;

		default:
			return super.dispatchKeyEvent (event);
	}
}
/**
 * Results are ignored entirely while the menu screen is visible. After that, the request code
 * selects the handling. The colour (9001) and file (9009) checks are separate ifs; the else-if
 * chain starts at 9002/9008.
 */
protected final void onActivityResult (int req, int res, final Intent data)
{
	logMessage ("");
	logMessage ("Activity Result");
	logMessage ("requestCode =  " + req);
	if (menuLayout.getVisibility () == View.VISIBLE)
	{
		logMessage ("skipped onActivityResult");
		return;
	}
	// A GPS activation result is only logged, before the result code is checked, so its outcome
	// makes no difference.
	if (req == 9005)
	{
		logMessage ("GPS Activation Request");
		return;
	}
	// Every branch below needs RESULT_OK, including the camera result 9000.
	if (res != RESULT_OK)
	{
		logMessage ("resultCode != RESULT_OK");
		return;
	}

	if (req == 9100)
	{
		logMessage ("resultCode == GoogleFitClient.OAUTH_REQUEST");
		return;
	}
	// A missing Intent is only logged; each branch below checks data itself, except the camera
	// branch.
	if (data == null)
	{
		logMessage ("data = null");
	}

// Field colors chosen in a dialog.

	if (req == 9001 && data != null)
	{
		int color1 = data.getIntExtra ("color1", 0);
		int color2 = data.getIntExtra ("color2", 0);
		int code   = data.getIntExtra ("param1", -1);
		// A colour of 0 counts as not given and a code of -1 as no field. For example, color1
		// 0xFF00FF00, color2 0xFF000000 and param1 2 replace gridColors[2] and repaint field 2.
		if (code != -1 && color1 != 0 && color2 != 0)
		{
			gridColors[code] = new int[] {color1, color2};
			updateFieldColors (code, -1);
		}
	}

	File gps_file;
	// Only paths ending in ".gps" are loaded; any other chosen file is ignored.
	if (data != null && req == 9009 && data.hasExtra ("file_path"))
	{
		String file_path = data.getStringExtra ("file_path");
		if (file_path.endsWith (".gps"))
		{
			gps_file = new File (file_path);
			loadGpsTrack (gps_file, null, false);
		}
	}

	// Open dialogs are closed first. The extras are then tested in priority order: course list,
	// login, then a returned file path.
	if (data != null && (req == 9002 || req == 9008))
	{
		closeDialogs();
		if (data.hasExtra ("extra_goto_courses"))
		{
			openCourseList (data.getStringExtra ("extra_file_path"));
		}
		else if (data.hasExtra ("extra_login"))
		{
			// Action 1 opens the account dialog. Action 2 opens the web login, whose result comes
			// back as request 9007.
			int action = data.getIntExtra ("extra_login", 0);
			if (action == 1) showAccountDialog (null);
			if (action == 2) startActivityForResult (new Intent (this, StravaWebView.class), 9007);
		}

// Track sent when finishing recording.

		else if (data.hasExtra ("extra_file_path"))
		{
			String file_path = data.getStringExtra ("extra_file_path");

// Load GPS Course only.

			if (data.hasExtra ("extra_course"))
			{
				// The course distance defaults to 0 when the extra has no int value.
				int course_distance = data.getIntExtra ("extra_course", 0);
				final File course_gps_file = new File (file_path);
				final TrackLoadTask2 task = new TrackLoadTask2 (this, course_gps_file, course_distance);
				task.launch();
			}

// Resume Recording after sending successfull.

			else if (data.hasExtra ("extra_resume"))
			{
				final String file_name;
				final TextView trk_name_text;
				final ProgressBar progress_bar;
				final TextView statistics_text;
				final CustomDialogFragment dialog_frag;

				final File trk_file = new File (file_path);
				logMessage ("track_load_trk");
				logMessage ("trk_file = " + trk_file.getPath ());
				logMessage ("");

				file_name = trk_file.getName().replace (".trk", "");
				long length = trk_file.length();
				// The progress maximum is the file size in whole KiB. For example, 350,000 bytes
				// gives 341, and a file under 1024 bytes gives 0.
				int max_progress = (int) (length / 1024);

				dialog_frag = new CustomDialogFragment (this, resumeTitle);
				final View dialog_view = dialog_frag.inflateView (R.layout.sync_dialog);
				trk_name_text   = dialog_view.findViewById (R.id.filename_label);
				progress_bar    = dialog_view.findViewById (R.id.progress_bar);
				statistics_text = dialog_view.findViewById (R.id.statistics_message);

				trk_name_text.setText (file_name);
				progress_bar.setMax (max_progress);
				progress_bar.setProgress (0);
				statistics_text.setText ("00:00 h" + "          " + "0 m");

				dialog_frag.showDialog (false);

				// The listener updates this dialog's progress bar and statistics text while the
				// sync task runs in mode 2.
				final ImportProgressListener listener = new ImportProgressListener (this, trk_file, progress_bar, statistics_text);

				final SyncTask task = new SyncTask (this, file_name, listener, dialog_frag, 2);
				task.launch();
			}
			else if (data.hasExtra ("extra_gps_file"))
			{
				gps_file = new File (file_path);
				loadGpsTrack (gps_file, null, false);
			}
			else if (data.hasExtra ("extra_txt_file"))
			{
				gps_file = new File (file_path);
				openFileViewer (gps_file);
			}
			else if (data.hasExtra ("extra_play"))
			{
				{
					boolean enabled;
					try
					{
						// An opsState of 0 means mock locations are allowed for this app. Any
						// exception counts as not allowed, and the playback dialog is then never
						// built.
						AppOpsManager opsManager = (AppOpsManager) getSystemService (this.APP_OPS_SERVICE);
						int opsState = opsManager.checkOp (AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), getPackageName());
						enabled = (opsState == 0); // MODE_ALLOWED
					}
					catch (Exception e)
					{
						enabled = false;
					}
					if (enabled == false)
					{
						showMessage ("Track Playback", "Mock Locations have to be enabled for this App in the developper settings.");
						return;
					}
				}

				final File play_file = new File (file_path);
				final String file_name = play_file.getName().replace (".trk", "");

				String dialog_title = "Playback";
				CustomDialogFragment dialog = new CustomDialogFragment (this, dialog_title);
				dialog.setMessage (file_name);

				LinearLayout skip_breaks_row;
				LinearLayout speed_row;
				LinearLayout start_distance_row;
				LinearLayout accuracy_row;
				TextView row_text;
				skip_breaks_row = new LinearLayout (this);
				row_text = dialog.newTextView();
				// Each label is half the screen wide and one eleventh as high. For example, 1080
				// px gives a 540 by 98 px label, and a 1080 / 3.5 = 308 px input field.
				row_text.setWidth ((int) (screenWidth / 2.0f));
				row_text.setHeight ((int) (screenWidth / 11.0f));
				row_text.setTextSize (18);
				row_text.setPadding (dpToPx (10), 0, 0, 0);
				row_text.setText ("Skip Breaks");
				final CheckBox skip_breaks_check_box = dialog.newCheckBox();
				skip_breaks_check_box.setPadding (dpToPx (10), 0, 0, 0);
				skip_breaks_check_box.setChecked (true);
				skip_breaks_row.addView (row_text);
				skip_breaks_row.addView (skip_breaks_check_box);

				speed_row = new LinearLayout (this);
				row_text = dialog.newTextView();
				row_text.setWidth ((int) (screenWidth / 2.0f));
				row_text.setHeight ((int) (screenWidth / 11.0f));
				row_text.setTextSize (18);
				row_text.setPadding (dpToPx (10), 0, 0, 0);
				row_text.setText ("Speed Factor");
				final EditText speed_value_edit = dialog.newEditText();
				speed_value_edit.setWidth ((int) (screenWidth / 3.5f));
				speed_value_edit.setText ("1");
				// Selection index 1 puts the cursor after the first character of the default text;
				// for "5.0" that is right after the 5.
				speed_value_edit.setSelection (1);
				speed_row.addView (row_text);
				speed_row.addView (speed_value_edit);

				start_distance_row = new LinearLayout (this);
				row_text = dialog.newTextView();
				row_text.setWidth ((int) (screenWidth / 2.0f));
				row_text.setHeight ((int) (screenWidth / 11.0f));
				row_text.setTextSize (18);
				row_text.setPadding (dpToPx (10), 0, 0, 0);
				row_text.setText ("Start Distance");
				final EditText start_distance_edit = dialog.newEditText();
				start_distance_edit.setWidth ((int) (screenWidth / 3.5f));
				start_distance_edit.setText ("0");
				start_distance_edit.setSelection (1);
				start_distance_row.addView (row_text);
				start_distance_row.addView (start_distance_edit);

				accuracy_row = new LinearLayout (this);
				row_text = dialog.newTextView();
				row_text.setWidth ((int) (screenWidth / 2.0f));
				row_text.setHeight ((int) (screenWidth / 11.0f));
				row_text.setTextSize (18);
				row_text.setPadding (dpToPx (10), 0, 0, 0);
				row_text.setText ("GPS Accuracy");
				final EditText accuracy_edit = dialog.newEditText();
				accuracy_edit.setWidth ((int) (screenWidth / 3.5f));
				accuracy_edit.setText ("5.0");
				accuracy_edit.setSelection (1);
				accuracy_row.addView (row_text);
				accuracy_row.addView (accuracy_edit);

				LinearLayout text_layout = new LinearLayout (this);
				text_layout.setOrientation (LinearLayout.VERTICAL);
				text_layout.addView (skip_breaks_row);
				text_layout.addView (speed_row);
				text_layout.addView (start_distance_row);
				text_layout.addView (accuracy_row);
				dialog.wrapView (text_layout);

				// The listener receives the input views themselves, so the speed, start distance,
				// accuracy and skip-breaks values are read when Play is pressed.
				dialog.setPositiveButton ("Play", new DialogButtonListener
				(
					this,
					speed_value_edit,
					accuracy_edit,
					start_distance_edit,
					skip_breaks_check_box,
					file_path
				));
				dialog.setNegativeButton (cancelText, null);
				dialog.showDialog (false);
			}
			else if (data.hasExtra ("extra_track_list_upload"))
			{
				openTrackUpload (3, new File (file_path));
			}
		}
	}
	else if (data != null && req == 9004)
	{
		logMessage ("Waypoint File Request");
		// Waypoints are cleared even when the result holds neither a new-waypoint request nor a
		// file path.
		clearWaypoints();
		if (data.hasExtra ("extra_new_waypoint"))
		{
			openWayPointMap ("Waypoint", true);
		}
		else if (data.hasExtra ("extra_file_path"))
		{
			String file_path = data.getStringExtra ("extra_file_path");
			logMessage ("file = " + file_path);
			final File file = new File (file_path);
			if (file.isFile ())
			{
				final Waypoint waypoint = new Waypoint();
				waypoint.load (file);
				// Only done when the map page is enabled. The loop steps forward from the current
				// page until findVisibleIndex gives 3, and only ends when some page maps to 3.
				if (data.hasExtra ("extra_show_waypoint") && enabledFlags[3])
				{
					int page_no;
					page_no = pager.getCurrentItem ();
					while (findVisibleIndex (page_no) != 3) page_no++;
					pager.setCurrentItem (page_no, false);

					// The map centres on the loaded waypoint at zoom 15 and keeps centring on it.
					mapOverlay.followLocation (waypoint.getLocation());
					mapOverlay.setAutoCenter (true);
					mapView.setZoom (15);
					refreshMap();
				}
			}
			else logMessage (file_path + " non-existing.");
		}
	}
	else if (data != null & req == 9003)
	{
		double waypoint_latitude = 0.0;
		double waypoint_longitude = 0.0;
		double waypoint_altitude = 0.0;
		String waypoint_name = "";
		boolean waypoint_selected = false;

		if (data.hasExtra ("waypoint_latitude"))  waypoint_latitude  = data.getDoubleExtra ("waypoint_latitude",  0.0);
		if (data.hasExtra ("waypoint_longitude")) waypoint_longitude = data.getDoubleExtra ("waypoint_longitude", 0.0);
		if (data.hasExtra ("waypoint_altitude"))  waypoint_altitude  = data.getDoubleExtra ("waypoint_altitude",  0.0);
		if (data.hasExtra ("waypoint_name"))      waypoint_name      = data.getStringExtra ("waypoint_name");
		if (data.hasExtra ("waypoint_selected"))  waypoint_selected  = data.getBooleanExtra ("waypoint_selected", false);

		final Location location = new Location ("map");
		location.setLatitude (waypoint_latitude);
		location.setLongitude (waypoint_longitude);
// -9999 marks a missing altitude; the altitude is rounded to whole meters.
		if (waypoint_altitude != -9999.0) location.setAltitude ((int) (waypoint_altitude + 0.5));

		// Without waypoint_selected, the map only moves to the location and no dialog opens.
		mapOverlay.followLocation (location);
		if (waypoint_selected)
		{
			final double lat = location.getLatitude(); 
			final double lon = location.getLongitude();
			String dialog_title = defaultTitle;
			// "Home" gets its own title, and below its name field is hidden so the name cannot be
			// changed.
			if (waypoint_name.equals ("Home")) dialog_title = "Home Position";
			final CustomDialogFragment dialog_frag = new CustomDialogFragment (this, dialog_title);
			dialog_frag.setNotCancelable();
			final View dialog_view = dialog_frag.inflateView (R.layout.waypoint_dialog);
			photoView = dialog_view.findViewById (R.id.photo_image);
			Bitmap image_bitmap;
			// The photo is looked up by the waypoint name in photosDir. If there is no such file,
			// a placeholder image is shown.
			final File photo_file = new File (photosDir, waypoint_name + ".jpg");
			if (photo_file.isFile())
			{
				image_bitmap = BitmapFactory.decodeFile (photo_file.getPath());
				photoView.setImageBitmap (image_bitmap);
			}
			else photoView.setImageResource (R.drawable.placeholder);

			final TextView address_text = (TextView) dialog_view.findViewById (R.id.address_text);
			address_text.setText (waypointAddress);
			final TextView geocode_text = dialog_view.findViewById (R.id.geocode_text);

			final EditText name_edit = dialog_view.findViewById (R.id.edit_name);
			final TextView name_label = dialog_view.findViewById (R.id.label_name);
			name_label.setText ("Name");
			name_edit.setText (waypoint_name);
			name_edit.setSelection (waypoint_name.length());
			name_edit.requestFocus();
			if (waypoint_name.equals ("Home"))
			{
				name_label.setVisibility (View.GONE);
				name_edit.setVisibility (View.GONE);
			}

			final TextView latitude_label = dialog_view.findViewById (R.id.label_latitude);
			latitude_label.setText (messages[15]);
			final EditText latitude_edit = dialog_view.findViewById (R.id.edit_latitude);
			// Coordinates show six decimals, about 0.1 m of latitude, and altitude shows two.
			latitude_edit.setText (formatSafe ("%.6f", lat));

			final TextView longitude_label = dialog_view.findViewById (R.id.label_longitude);
			longitude_label.setText (messages[16]);
			final EditText longitude_edit = dialog_view.findViewById (R.id.edit_longitude);
			longitude_edit.setText (formatSafe ("%.6f", lon));

			final TextView altitude_label = dialog_view.findViewById (R.id.label_altitude);
			altitude_label.setText (messages[9]);
			final EditText altitude_edit = dialog_view.findViewById (R.id.edit_altitude);
			altitude_edit.setText (formatSafe ("%.2f", location.getAltitude()));

			// Save uses listener mode 3 with the name, longitude, latitude and altitude fields,
			// passed in that order. The photo button uses choice mode 4 and cancel uses click mode
			// 8.
			dialog_frag.setPositiveButton (saveText, new DialogButtonListener (this, name_edit, longitude_edit, latitude_edit, altitude_edit, dialog_frag, 3));
			dialog_frag.setPhotoButton (new DialogChoiceListener (this, name_edit, dialog_frag, 4));
			dialog_frag.setNegativeButton (cancelText, new DialogClickListener (this, dialog_frag, 8));
			dialog_frag.showDialog (true);

			// The photo view is set up after the dialog is shown. The address lookup then fills
			// geocode_text in the background, starting from empty.
			photoView.setOnTouchListener (new CameraCaptureListener (this, name_edit, dialog_frag));
			geocode_text.setText ("");
			final ReverseGeocodeTask task = new ReverseGeocodeTask (this, lat, lon, geocode_text);
			task.launch();
		}
	}
	else if (req == 9000)
	{
		logMessage ("requestCode = CAMERA_PIC");
		Bitmap bmp = null;
		if (data != null)
		{
			Bundle extras = data.getExtras ();
			if (extras == null)
			{
				logMessage ("extras = null");
				return;
			}

			bmp = (Bitmap) extras.get ("data");
			if (bmp == null)
			{
				logMessage ("bitmap = null");
				return;
			}
		}

		// With no Intent, bmp stays null. The progress dialog and send job still start, with a
		// null bitmap.
		if (bmp != null && photoView != null)
		{
			photoView.setImageBitmap (bmp);
		}

		final ProgressDialog progress_dialog = new ProgressDialog (this);
		progress_dialog.setProgressStyle (1);
		progress_dialog.setMessage ("Sending Foto ... ");
		progress_dialog.setCancelable (false);
		progress_dialog.showDialogDefault();

		// Job mode 0 sends the captured bitmap and keeps the non-cancelable progress dialog until
		// it finishes.
		final BackgroundJob execute = new BackgroundJob (this, bmp, progress_dialog, 0);
		execute.launch();
	}
	else if (data != null && req == 9007)
	{
// Extract access code from Intent

		if (data.hasExtra ("extra_access_code"))
		{
			String access_code = data.getStringExtra ("extra_access_code");
			// The access code from the web login screen (request 9007) goes to stravaCallback.
			stravaCallback.setAccessCode (access_code);
		}
	}
}
/**
 * Checked in order: a locked display ignores back; a visible menu is hidden unless pinned; edit
 * mode resumes recording; menu mode is left; otherwise the stop dialog opens. super is never
 * called, so back never finishes the activity directly.
 */
public final void onBackPressed()
{
	logMessage ("ON BACK PRESSED");

	if (locked) return;

	if (menuLayout.getVisibility() == View.VISIBLE)
	{
		if (menuPinned == false) menuLayout.setVisibility (View.GONE);
		menuDismissed = true;
		return;
	}

	if (editMode)
	{
		resumeRecording();
		return;
	}

	if (menuMode)
	{
		setMenuMode (false);
		return;
	}
	
	if (recording) showStopDialog();
	else showStopDialog();
}
public final void onConfigurationChanged (Configuration newConfig)
{
	logMessage ("ON CONFIGURATION CHANGED");
	super.onConfigurationChanged (newConfig);	

	String st_orientation = "";

	// Any orientation not listed leaves the text empty.
	switch (newConfig.orientation)
	{
    	case Configuration.ORIENTATION_UNDEFINED:
			st_orientation = "undefined";
			break;

		case Configuration.ORIENTATION_PORTRAIT:
			st_orientation = "portrait";
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			st_orientation = "landscape";
			break;
	}

	String st_uimode = "";
	int mode = newConfig.uiMode;
	// UI mode types other than undefined, normal and desk leave an empty type. The night bit is
	// always appended, giving for example "normal (night)" or " (day)".
	int mask = mode & Configuration.UI_MODE_TYPE_MASK;

	switch (mask)
	{
    	case Configuration.UI_MODE_TYPE_UNDEFINED:
			st_uimode = "undefined";
			break;

		case Configuration.UI_MODE_TYPE_NORMAL:
			st_uimode = "normal";
			break;

		case Configuration.UI_MODE_TYPE_DESK:
			st_uimode = "desk";
			break;
	}

	mask = mode & Configuration.UI_MODE_NIGHT_MASK;
	if (mask == Configuration.UI_MODE_NIGHT_YES)
	{
		st_uimode = st_uimode + " (night)";
	}
	else st_uimode = st_uimode + " (day)";

	logMessage ("Configuration changed:");
	logMessage ("orient = " + st_orientation);
	logMessage ("uimode = " + st_uimode);
	logMessage ("");
}
public final void onCreate (Bundle savedInstanceState)
{
	// Taken before super.onCreate so that the last log line reports the whole onCreate time in
	// milliseconds.
	startTime = System.currentTimeMillis();

	super.onCreate (savedInstanceState);
	setContentView (R.layout.main);

	filesDir = this.getFilesDir();
	logDir = new File (filesDir, "log");
	if (logDir.exists() == false) logDir.mkdir();
	logFile = new File (logDir, "logfile.txt");
	logFileSave = new File (logDir, "logfile_save.txt");

	// The previous run's log is moved aside to logfile_save.txt before the new log is opened.
	if (logFile.exists())
	{
		logFile.renameTo (logFileSave);
	}

	try
	{
		// Opened without append, so each start begins an empty log. If opening fails, logWriter
		// stays null.
		logWriter = new BufferedWriter (new FileWriter (logFile, false));
	}
	catch (Exception e)
	{
		logWriter = null;
	}

	logMessage ("ON CREATE");

	PowerManager power_manager = (PowerManager) getSystemService (POWER_SERVICE);
	// Created here, but only held between onResume and onPause.
	wakeLock = power_manager.newWakeLock (PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "sTracksPowerManagerTag");

	// Dialog defaults are set before any CustomDialogFragment is created below.
	CustomDialogFragment.defaultTheme = dialogTheme;
	CustomDialogFragment.defaultWindowAnimations = R.style.SlideDialogAnimation;
	CustomDialogFragment.setDefaultLogo();

	// restoreMode is 1 when the activity is recreated from saved state and 0 on a fresh start.
	restoreMode = savedInstanceState == null ? 0 : 1;
	appContext = this;
	handler = new Handler();
	packageName = getPackageName();

// Parse Intent
	Intent intent_object = getIntent();

	String intent_action = intent_object.getStringExtra ("permission");
	if (intent_action != null)
	{
		if (intent_action.equals ("android.permission.ACCESS_BACKGROUND_LOCATION"))
		{
			backgroundPermission = true;
		}
	}

// Read BuildTime from Asset.

	assetCache = new SoundFileCache (this);
	String versionText = assetCache.readAsset ("revision.txt");
	revision = versionText;

	long longBuildTime = 0;
	// buildtime.txt holds seconds, and they are multiplied into milliseconds. For example,
	// 1700000000 becomes 1700000000000. A missing or unparsable asset leaves 0.
	try
	{
		String timeText = assetCache.readAsset ("buildtime.txt");
		longBuildTime = Long.parseLong (timeText);
	}
	catch (Exception e)
	{
// Ignore.
	}
	buildTime = 1000 * longBuildTime;

	SimpleDateFormat sdf = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
	buildDate = sdf.format (buildTime);

// Get Version Info.

	PackageManager pkg_manager = getPackageManager();
	// These defaults remain if the package lookup below throws.
	versionCode = 0;
	versionName = "0.00";
	appVersion = 0.0f;
	try
	{
		ApplicationInfo app_info = pkg_manager.getApplicationInfo (packageName, 0);
		targetSdkVersion = app_info.targetSdkVersion;
		PackageInfo pkg_info = pkg_manager.getPackageInfo (packageName, 0);
		versionName = pkg_info.versionName;
		firstInstallTime = pkg_info.firstInstallTime;
		lastUpdateTime = pkg_info.lastUpdateTime;
	}
	catch (Exception e)
	{
		showStatus (e.toString());
	}

	appTitle = "sTracks";
	buildFlavor = "";

// Extract build flavor from meta data.

	try
	{
		ApplicationInfo app_info = pkg_manager.getApplicationInfo (packageName, PackageManager.GET_META_DATA);
		Bundle bundle = app_info.metaData;
		if (bundle != null)
		{
			buildFlavor = bundle.getString ("AppMetaData");
		}
	}
	catch (Exception e)
	{
// ignore.
	}

	// Flavours: light has no extras; full and test enable pro; devel enables pro, devel and debug;
	// local enables pro and debug without the " Pro" title. Each adds a one-letter suffix to
	// versionName. An unknown flavour leaves all three flags false.
	if (buildFlavor.equals ("light"))
	{
		proEnabled   = false;
		develEnabled = false;
		debugEnabled = false;
		versionName = versionName + " L";
	}
	if (buildFlavor.equals ("full"))
	{
		proEnabled   = true;
		develEnabled = false;
		debugEnabled = false;
		appTitle = appTitle + " Pro";
		versionName = versionName + " P";
	}
	if (buildFlavor.equals ("test"))
	{
		proEnabled   = true;
		develEnabled = false;
		debugEnabled = false;
		appTitle = appTitle + " Pro";
		versionName = versionName + " T";
	}
	if (buildFlavor.equals ("devel"))
	{
		proEnabled   = true;
		develEnabled = true;
		debugEnabled = true;
		appTitle = appTitle + " Pro";
		versionName = versionName + " D";
	}
	if (buildFlavor.equals ("local"))
	{
		proEnabled   = true;
		develEnabled = false;
		debugEnabled = true;
		versionName = versionName + " X";
	}

	versionCode = PackageVersionCompat.getVersionCode (this);
	// For example, version code 2315 gives appVersion 2.315.
	appVersion = versionCode / 1000.0f;

// Get previous version from preferences file.

	SharedPreferences app_prefs = getSharedPreferences ("sTracksPrefsFile", 0);
	// The previous code is read before the current one overwrites it, so later code can tell an
	// update from a fresh install. apply writes asynchronously.
	previousVersionCode = app_prefs.getInt ("version_code", 0);
	SharedPreferences.Editor editor = app_prefs.edit();
	editor.putInt ("version_code", versionCode);
	editor.apply();

// Request Permissions if needed.
// Back-Ground permission fails if COARSE or FINE location has not been granted.

	permissions = new ActivityDialog (this, defaultTitle);
	permissions.setLanguage (language);
	permissions.addPermission (Manifest.permission.ACCESS_FINE_LOCATION);

	if (backgroundPermission)
	{
		boolean doit = true;
		// From Android 11 on, background location is added only once fine location is already
		// held. Earlier versions request both together.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			if (permissions.hasPermission (Manifest.permission.ACCESS_FINE_LOCATION) == false)
			{
				doit = false;
			}
		}

		if (doit)
		{
			permissions.addPermission (Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}
	}

	// Android 12 and later need the Bluetooth scan and connect runtime permissions.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
	{
		permissions.addPermission (Manifest.permission.BLUETOOTH_SCAN);
		permissions.addPermission (Manifest.permission.BLUETOOTH_CONNECT);
	}

	permissionStatus = permissions.checkPermissions();

	filesDir = this.getFilesDir();
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
	{
		this.isInMultiWindowMode();
	}

	WindowManager window_manager = (WindowManager) this.getSystemService (Context.WINDOW_SERVICE);
	Display display = window_manager.getDefaultDisplay();
	Point size1 = new Point();
	display.getSize (size1);
	// getSize gives the app area and getRealSize the full panel. For example, a 2400 px panel with
	// 2280 px of app area gives screenHeight 2280 and realHeight 2400.
	displayWidthPx = screenWidth  = size1.x;
	displayHeightPx = screenHeight = size1.y;
	Point size2 = new Point();
	display.getRealSize (size2);
	realScreenHeight = realHeightPx = realHeight = size2.y;

	displayHeightDp = heightDp = pxToDp (screenHeight);
	displayWidthDp = widthDp  = pxToDp (screenWidth);
	realHeightDp = pxToDp (realHeight);

	appName = getString (R.string.app_name);
	updateTitle (appName);

	rootView = rootLayout = (LinearLayout) findViewById (R.id.root_view_layout);
	rootLayout.setSystemUiVisibility (View.SYSTEM_UI_FLAG_VISIBLE);

	menuLayout = (LinearLayout) findViewById (R.id.menu_layout);
	// The numbers 0 to 3 tell the touch listener which view was touched, and 0 to 2 tell the link
	// listener which link to open.
	menuLayout.setOnTouchListener (new ButtonTouchListener (this, 0));
	popupLayer = findViewById (R.id.popup_layer);
	popupPanel = findViewById (R.id.popup_panel);

// Enable Menu Layout

	infoText = (TextView) findViewById (R.id.info_text);
	LinearLayout buttonBar = (LinearLayout) findViewById (R.id.button_bar);

	homeButton = (Button) findViewById (R.id.home_button);
	// Opaque mid grey.
	homeButton.setTextColor (0xFF707070);
	homeButton.setText ("Home Page");
	homeButton.setOnTouchListener (new ButtonTouchListener (this, 1));
	homeButton.setOnClickListener (new LinkClickListener (this, 0));

	helpButton = (Button) findViewById (R.id.help_button);
	helpButton.setTextColor (0xFF707070);
	helpButton.setText ("Help Pages");
	helpButton.setOnTouchListener (new ButtonTouchListener (this, 2));
	helpButton.setOnClickListener (new LinkClickListener (this, 1));

	linkButton = (Button) findViewById (R.id.link_button);
	linkButton.setTextColor (0xFF707070);
	linkButton.setOnTouchListener (new ButtonTouchListener (this, 3));
	linkButton.setOnClickListener (new LinkClickListener (this, 2));

// Menu buttons start hidden.

	homeButton.setVisibility (View.GONE);
	helpButton.setVisibility (View.GONE);
	linkButton.setVisibility (View.GONE);

	iconLeft = (ImageView) menuLayout.findViewById (R.id.menu_gps_icon);
	iconLeft.setScaleType (ImageView.ScaleType.FIT_CENTER);
	iconLeft.setImageResource (R.drawable.menu_foot);

	iconRight = (ImageView) menuLayout.findViewById (R.id.menu_transfer_icon);
	iconRight.setScaleType (ImageView.ScaleType.FIT_CENTER);
	iconRight.setImageResource (R.drawable.menu_book);

	progressBar = (ProgressBar) menuLayout.findViewById (R.id.menu_progress_bar);

	TextView version_text = (TextView) menuLayout.findViewById (R.id.menu_version_text);
	version_text.setText ("Version " + versionName);

	TextView build_date_text = (TextView) menuLayout.findViewById (R.id.menu_build_date_text);
	// The date format is 19 characters, so cutting it to 16 drops the seconds, leaving "yyyy/MM/dd
	// HH:mm".
	if (buildDate.length() > 16) build_date_text.setText (buildDate.substring (0, 16));
	else build_date_text.setText (buildDate);

	TextView app_title_text = (TextView) menuLayout.findViewById (R.id.menu_title_text);
	app_title_text.setText (appTitle);

// Start main functionality without delay if a current track or an intent is pending.

	int delay = 1800;
	if (permissionStatus == PackageManager.PERMISSION_GRANTED)
	{
		// The track file is only set when permissions are granted; otherwise currentTrackFile
		// keeps its earlier value.
		currentTrackFile = new File (filesDir, "gps/current_track.gps");
	}
	if ((currentTrackFile != null && currentTrackFile.exists())
	|| intent_action != null
	|| intent_object.getData() != null)
	{
		delay = 0;
	}

	// Runnable action 5 is the start of the main functionality, run on the UI thread.
	scheduleStartup (delay, new ActionRunnable (5, this));
	logMessage (formatSafe ("finished:  t = %d msec", System.currentTimeMillis() - startTime));
}
// The waypoints shown on the map are dropped before a new waypoint file is read.
final void clearWaypoints ()
{
	mapOverlay.clearPois ();
	mapView.postInvalidate ();
}
final void refreshMap ()
{
	// postInvalidate may be called from any thread; the map is redrawn on its next frame.
	mapView.postInvalidate ();
}
// Open dialogs are dismissed before a track list result is handled.
final void closeDialogs ()
{
	// dismissAllowingStateLoss is used because results can arrive before onResume, when a plain
	// dismiss may throw after the state is saved.
	for (Fragment fragment : getSupportFragmentManager().getFragments())
		if (fragment instanceof DialogFragment) ((DialogFragment) fragment).dismissAllowingStateLoss();
}
// Any launch mode other than 0 picks up the current track as initLayout does after a restart.
final void resumeTracking (boolean resume)
{
	// The current course file is passed along with the track, so both are restored together.
	loadGpsTrack (currentTrackFile, currentCourseFile, resume);
}
// The start runs on the UI thread after the delay, so the menu screen is drawn first.
final void scheduleStartup (int delay, Runnable action)
{
	// Posted to the handler made in onCreate; onDestroy removes pending callbacks, so a start not
	// yet run is dropped.
	handler.postDelayed (action, delay);
}
/**
 * Teardown order: the data service is told to disconnect, the wake lock is released, receivers are
 * unregistered, the log writer is closed, and pending handler callbacks are dropped. Each
 * unregister has its own try, so one failure does not skip the next.
 */
protected final void onDestroy()
{
	logMessage ("ON DESTROY");
	if (exitRequested) logMessage ("finished_by_user");

	if (isDataServiceRunning()) sendServiceCommand ("disconnect", null, null);

	if (wakeLock != null && wakeLock.isHeld())
	{
		logMessage ("Release Wake Lock");
		wakeLock.release();
	}

	try
	{
		logMessage ("unregister battery receiver");
		unregisterReceiver (null);
	}
	catch (Exception e)
	{
		logMessage (e.toString());
	}

	try
	{
		logMessage ("unregister data receiver");
		unregisterReceiver (deviceMessageReceiver);
	}
	catch (Exception e)
	{
		logMessage (e.toString());
	}

	try
	{
		if (logWriter != null) logWriter.close();
		logWriter = null;
	}
	catch (Exception e)
	{
		logMessage (e.toString());
	}
	if (handler != null) handler.removeCallbacksAndMessages (null);

	super.onDestroy();
}
/**
 * Only reported as a status message; the layout is not changed here.
 */
public final void onMultiWindowModeChanged (boolean inMultiWindow)
{
	logMessage ("onMultiWindowModeChanged: " + inMultiWindow);
	if (inMultiWindow)
	{
		showStatus ("Multi-Window Start");
	}
	else
	{
		showStatus ("Multi-Window End");
	}
}
public final void onNewIntent (Intent intent)
{
	logMessage ("ON NEW INTENT");
	// Intents sent to the running activity go through the same handleIntent path.
	handleIntent (intent);
}
protected final void onPause()
{
	logMessage ((isFinishing()) ? "ON PAUSE (is finishing)" : "ON PAUSE ");

	// Released on pause so the screen can sleep while the app is not in front; onResume acquires
	// it again.
	if (wakeLock != null && wakeLock.isHeld())
	{
		logMessage ("Release Wake Lock");
		wakeLock.release();
	}
	super.onPause();
}
public final void onRequestPermissionsResult (int reqCode, String[] permission, int[] grantResults)
{
	logMessage ("onRequestPermissionsResult");
	logMessage ("requestCode = " + reqCode);

	// The text depends on whether background access was asked for, and below on whether the
	// language is German.
	String message = (backgroundPermission)
		? "START of recording from the GALAXY WATCH requires background location access. "
						+ "Please select 'Always allow' in the " + "location permission settings."
		: "sTracks needs permission to access your location.";

	if (language.equals ("Deutsch"))
	{
		message = (backgroundPermission)
			? "Zum START der Aufzeichnung von der GALAXY WATCH muss der Standortzugriff im Hintergrund erlaubt sein. "
							+ "Bitte in den Standort Berechtigungen der App " + "'Immer zulassen' auswählen."
			: "sTracks benötigt Zugriff auf den genauen Standort.";
	}

	// handleResult returns true only when all requested permissions are granted. Only then are the
	// activity and layout initialised and the menu screen hidden; otherwise the result is only
	// logged.
	if (permissions.handleResult
		(
			message,
			permission,
			grantResults
		) == true)
	{
		showStatus ("All permissions granted.");
		logMessage ("All permissions granted.");
		permissionStatus = PackageManager.PERMISSION_GRANTED;
		initActivity();
		initLayout();
		menuLayout.setVisibility (View.GONE);
	}
	else
	{
		logMessage ("Not all permissions granted.");
	}
}
protected final void onRestart()
{
	logMessage ("onRestart");
	super.onRestart();
}
protected final void onResume()
{
	logMessage ("ON RESUME");
	// Acquired without a timeout, so it stays held until onPause or onDestroy releases it. The
	// message banner is only hidden when a wake lock exists.
	if (wakeLock != null)
	{
		logMessage ("Acquire Wake Lock");
		wakeLock.acquire();
		hideMessageBanner();
	}
	// Resuming counts as an interaction, so idle time is measured from here.
	lastInteractionTime = System.currentTimeMillis();
	super.onResume();
}
protected final void onSaveInstanceState (Bundle outState)
{
	logMessage ("ON SAVED INSTANCE STATE");

// The instance state is not saved; only pending input events are cancelled.

	View view = findViewById (android.R.id.content);
	if (view != null)
	{
		view.cancelPendingInputEvents();
	}
}
protected final void onStart()
{
	logMessage ("ON START");
	super.onStart();
}
protected final void onStop()
{
	logMessage ("ON STOP");
	// mapView may not exist yet if the stop comes before start-up built it.
	if (mapView != null)
	{
		logMessage ("");
		logMessage ("MapView Statistics");
		logMessage (mapView.getDebugInfo());
		logMessage ("");
	}
	super.onStop();
}
public final void onUserInteraction()
{
	// Updated on every touch or key event before normal dispatch.
	lastInteractionTime = System.currentTimeMillis();
	super.onUserInteraction();
}
public final void onAttachedToWindow()
{
	super.onAttachedToWindow();
}
}
