/*
 * Walks the settings list reached from the drawer and checks that each row's dialog saves its
 * values to the sTracksPrefsFile prefs and sends them to DataService as an update_config command.
 * start builds the main screen, lets the delayed start run, presses Back and drains the
 * started-service queue, so updateConfig later sees only what a dialog sent. Dialogs are taken as
 * the topmost CustomDialogFragment after each idle, and views are found by shown text or id.
 * Several tests feed the sent string into a real DataService and read its private fields by
 * reflection to show the values are applied.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;
import app.map.TileMapView;

import com.cyratia.activity.FilePickerActivity;
import com.cyratia.service.DataService;

import java.lang.reflect.Field;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings list (drawer item 6) and the dialogs its eleven rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	Application app;
	sTracksActivity act;

	/**
	 * Depth-first; returns the first view in child order whose text equals the given one, or null.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Also called again in the middle of a test, where a fresh activity reading the stored prefs
	 * acts as a restart.
	 */
	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		act = Robolectric.buildActivity(sTracksActivity.class).setup().get();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		act.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The loop body is empty because getNextStartedService removes each intent as it returns
		// it.
		while (shadowOf(app).getNextStartedService() != null) { }
	}

	/**
	 * Searches from the end because the newest fragment is last; non-dialog fragments are skipped,
	 * and the result is null if none is left.
	 */
	CustomDialogFragment top() {
		List<Fragment> all = act.getSupportFragmentManager().getFragments();
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i) instanceof CustomDialogFragment) return (CustomDialogFragment) all.get(i);
		return null;
	}

	View dialogView(CustomDialogFragment dlg) {
		return dlg.getDialog().getWindow().getDecorView();
	}

	/** Opens the drawer with the centre button and taps its item 6, the settings list. */
	CustomDialogFragment openSettings() {
		// The drawer is read back as the application's latest popup window.
		act.findViewById(R.id.button2).performClick();
		idle();
		PopupWindow drawer = shadowOf(app).getLatestPopupWindow();
		// Matching item 6 by its current label keeps the lookup working after a language switch.
		find(drawer.getContentView(), act.drawerMenu.getItemLabel(6)).performClick();
		idle();
		return top();
	}

	/** Taps the settings row with the given text and returns the dialog it opens. */
	CustomDialogFragment openRow(String name) {
		// Each call opens a new settings list. A name matching no row clicks nothing, so top()
		// then returns the list itself.
		CustomDialogFragment list = openSettings();
		ListView rows = (ListView) findList(dialogView(list));
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i).toString().equals(name)) {
				// The row position is passed both as position and as id.
				rows.performItemClick(rows, i, i);
				break;
			}
		}
		idle();
		return top();
	}

	/**
	 * Depth-first; the first ListView found in the dialog is taken as the settings rows.
	 */
	static View findList(View view) {
		if (view instanceof ListView) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = findList(((ViewGroup) view).getChildAt(i));
				if (v != null) return v;
			}
		return null;
	}

	/** The started-service intents sent since the last call; the update_config one's parameter. */
	String updateConfig() {
		// Drains the whole queue and keeps the last update_config parameter seen, or null if none
		// was sent.
		String found = null;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if ("update_config".equals(i.getStringExtra("cmd"))) found = i.getStringExtra("param1");
		return found;
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("sTracksPrefsFile", 0);
	}

	void ok(CustomDialogFragment dlg) {
		// The idle lets the work posted by the OK handler run before the checks.
		dlg.getOkButton().performClick();
		idle();
	}

	@Test
	public void eachRowOpensItsDialog() throws Exception {
		// Bluetooth has no menuItem field, so it is matched by literal text; rows and titles line
		// up by index.
		String[] rows = { act.menuItem1, act.menuItem2, act.menuItem3, act.menuItem4, act.menuItem5, "Bluetooth",
			act.menuItem6, act.menuItem7, act.menuItem8, act.menuItem9, act.menuItem10 };
		String[] titles = { act.dataPagesTitle, act.recordingTitle, act.altitudeTitle, act.signalsLabel, act.buttonsTitle,
			"Bluetooth LE", act.userDataTitle, act.mapTitle, "Display", act.languageLabel, act.resetLabel };
		// Counts help pages opened; the final assertion expects 10 of the 11 dialogs to have one.
		int pages = 0;
		for (int r = 0; r < rows.length; r++) {
			CustomDialogFragment list = openSettings();
			assertNotNull(find(dialogView(list), act.dialogTitle));
			CustomDialogFragment dlg = openRow(rows[r]);
			// dlg != list shows that a new dialog was opened on top, rather than top() returning
			// the list after a missed row.
			assertTrue(rows[r], dlg != list && dlg.isShowing());
			assertNotNull(rows[r], find(dialogView(dlg), titles[r]));
			// its help button (all but Bluetooth LE have one) opens a page the app ships
			java.util.ArrayList<View> help = new java.util.ArrayList<>();
			// Help buttons are found by content description, not by text.
			dialogView(dlg).findViewsWithText(help, "Title Button Image", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			if (!help.isEmpty()) {
				help.get(0).performClick();
				idle();
				String url = shadowOf(act).getNextStartedActivity().getStringExtra("url");
				// Opening the asset proves the page ships; a missing asset throws and fails the
				// test.
				app.getAssets().open(url.replace("file:///android_asset/", "")).close();
				pages++;
			}
			// Both dialogs are dismissed so that the next round starts from the main screen.
			dlg.dismiss();
			list.dismiss();
			idle();
		}
		assertEquals(10, pages);
	}

	@Test
	public void seekBarVolumeIsSavedAndSent() {
		CustomDialogFragment dlg = openRow(act.menuItem4);
		((SeekBar) dialogView(dlg).findViewById(R.id.alarmSoundsBar)).setProgress(40);
		ok(dlg);
		// A default of -1 shows that the key was really written.
		assertEquals(40, prefs().getInt("acoustic_signals_volume", -1));
		// The config travels as key=value pairs separated by semicolons, hence the surrounding
		// semicolons in the check.
		assertTrue(updateConfig().contains(";acoustic_signals_volume=40;"));
	}

	@Test
	public void soundsValuesAreSavedSentAppliedAndShownAfterARestart() throws Exception {
		// ids and typed line up by index: three single values, then three ascent limits, the last
		// of which gets "x".
		int[] ids = { R.id.alarmGpsValue, R.id.alarmDistValue, R.id.alarmVclValue, R.id.alarmHrmValue0,
			R.id.alarmHrmValue1, R.id.alarmHrmValue2 };
		String[] typed = { "150", "7", "200", "600", "1200", "x" };
		View v = dialogView(openRow(act.menuItem4));
		for (int i = 0; i < ids.length; i++) ((EditText) v.findViewById(ids[i])).setText(typed[i]);
		ok(top());
		// "x" does not parse: the third ascent limit keeps its default
		assertEquals(150, prefs().getInt("user_hrate_limit", -1));
		// The third limit falls back to 1500, which is also what its field shows after the restart
		// below.
		assertEquals(1500, prefs().getInt("ascent_limit2", -1));
		String sent = updateConfig();
		// The three ascent limits travel as one space-separated value, 600 1200 1500.
		assertTrue(sent, sent.contains(";user_hrate_limit=150;ascent_limits=600 1200 1500;"
			+ "ascent_notify_interval=200;distance_notify_interval=7;"));

		// A real DataService receives the exact sent string as its update_config parameter.
		DataService service = Robolectric.buildService(DataService.class, new Intent(app, DataService.class)).create()
			.withIntent(new Intent(app, DataService.class).putExtra("cmd", "update_config").putExtra("param1", sent))
			.startCommand(0, 1).get();
		String[] fields = { "hrateLimit", "distanceNotifyInterval", "ascentNotifyInterval" };
		// The fields pair by index with the first three typed values, 150, 7 and 200.
		for (int i = 0; i < fields.length; i++) {
			Field f = DataService.class.getDeclaredField(fields[i]);
			f.setAccessible(true);
			assertEquals(Integer.parseInt(typed[i]), f.getInt(service));
		}
		Field limits = DataService.class.getDeclaredField("ascentLimits");
		limits.setAccessible(true);
		// Index 1 of ascentLimits is the second limit, typed as 1200.
		assertEquals(1200.0, ((double[]) limits.get(service))[1], 0);

		start();
		v = dialogView(openRow(act.menuItem4));
		// After the restart, the field where "x" was typed shows the stored 1500, so the
		// expectation is replaced before comparing.
		typed[5] = "1500";
		for (int i = 0; i < ids.length; i++)
			assertEquals(typed[i], ((EditText) v.findViewById(ids[i])).getText().toString());
	}

	@Test
	public void checkBoxesAreSavedAndSent() {
		// The check box is found by its label, including the leading spaces the dialog puts before
		// it.
		CustomDialogFragment dlg = openRow("Bluetooth");
		((CheckBox) find(dialogView(dlg), "  HR   Auto Connect")).setChecked(true);
		ok(dlg);
		assertTrue(prefs().getBoolean("bt_hrate_auto_connect", false));
		assertTrue(updateConfig().contains(";bt_hrate_auto_connect=true;"));

		// recording: auto-start and time laps of 25 min
		dlg = openRow(act.menuItem2);
		View v = dialogView(dlg);
		((CheckBox) v.findViewById(R.id.autoSave)).setChecked(true);
		((CheckBox) v.findViewById(R.id.autoLapTime)).setChecked(true);
		((SeekBar) v.findViewById(R.id.autoLapTimeBar)).setProgress(25);
		ok(dlg);
		assertTrue(prefs().getBoolean("track_auto_start", false));
		// With auto lap by time checked, the mode is stored as 1, and the bar's 25 is stored as
		// lap_auto_time.
		assertEquals(1, prefs().getInt("lap_auto_mode", -1));
		assertEquals(25, prefs().getInt("lap_auto_time", -1));
		assertNotNull(updateConfig());
	}

	@Test
	public void elevationBoxAndFieldAreSavedSentAndAppliedByDataService() throws Exception {
		CustomDialogFragment dlg = openRow(act.menuItem3);
		View v = dialogView(dlg);
		((CheckBox) find(v, "  " + act.baroLabel)).setChecked(true);
		((EditText) v.findViewById(2131165353)).setText("2.50");
		ok(dlg);
		assertTrue(prefs().getBoolean("use_barometer_altitude", false));
		// The text "2.50" is stored as the float 2.5.
		assertEquals(2.5f, prefs().getFloat("ascent_eps", 0), 0.001f);
		String sent = updateConfig();
		assertTrue(sent.contains(";use_barometer_altitude=true;"));

		// create() and then startCommand deliver the sent config as an ordinary start intent.
		ServiceController<DataService> service = Robolectric.buildService(DataService.class,
			new Intent(app, DataService.class)).create();
		service.withIntent(new Intent(app, DataService.class).putExtra("cmd", "update_config")
			.putExtra("param1", sent)).startCommand(0, 1);
		// Both fields are private, hence the reflection with setAccessible.
		Field baro = DataService.class.getDeclaredField("useBarometerAltitude");
		Field eps = DataService.class.getDeclaredField("ascentEps");
		baro.setAccessible(true);
		eps.setAccessible(true);
		assertTrue(baro.getBoolean(service.get()));
		assertEquals(2.5f, eps.getFloat(service.get()), 0.001f);
	}

	@Test
	public void mapSourceSpinnerIsSavedAndShownAgain() {
		CustomDialogFragment dlg = openRow(act.menuItem7);
		Spinner source = (Spinner) dialogView(dlg).findViewById(2131165598);
		source.setSelection(2);
		// The idle lets the spinner's selection listener run before OK.
		idle();
		ok(dlg);
		// Position 2 is saved as the name at MAP_NAMES index 2 and becomes the selected position
		// again when the dialog reopens.
		assertEquals(TileMapView.MAP_NAMES[2], prefs().getString("map_tile_source", null));
		assertNotNull(updateConfig());
		dlg = openRow(act.menuItem7);
		assertEquals(2, ((Spinner) dialogView(dlg).findViewById(2131165598)).getSelectedItemPosition());
	}

	@Test
	public void dataPagesAndButtonActionsAreSavedWithTheLayout() {
		CustomDialogFragment dlg = openRow(act.menuItem1);
		// each page row holds its check box first, then its name
		ViewGroup row = (ViewGroup) find(dialogView(dlg), "  " + act.dataPageNames[1]).getParent();
		((CheckBox) row.getChildAt(0)).setChecked(false);
		ok(dlg);
		assertFalse(prefs().getBoolean("view_visible_1", true));
		// visibleMask is updated on the live activity, not only in the prefs.
		assertFalse(act.visibleMask[1]);

		dlg = openRow(act.menuItem5);
		Spinner shortClick = (Spinner) dialogView(dlg).findViewById(R.id.buttonShortSpinner);
		shortClick.setSelection(3);
		idle();
		ok(dlg);
		// Position 3 of the short-click spinner is stored as buttonIds[3] under button_action_6.
		assertEquals(act.buttonIds[3], prefs().getInt("button_action_6", -1));
	}

	@Test
	public void languageSpinnerSwitchesTheTexts() {
		CustomDialogFragment dlg = openRow(act.menuItem9);
		((Spinner) dialogView(dlg).findViewById(R.id.langSpinner)).setSelection(1);
		idle();
		ok(dlg);
		assertEquals("Deutsch", prefs().getString("language", null));
		// The sent config starts with the language pair.
		assertTrue(updateConfig().startsWith("language=Deutsch;"));
		// A list opened after the switch already shows the new texts.
		CustomDialogFragment list = openSettings();
		assertNotNull(find(dialogView(list), "Einstellungen"));
		assertNotNull(find(dialogView(list), "Datenseiten"));
		list.dismiss();
		idle();

		// The row is now labelled Sprache, so the literal label is used to find it.
		dlg = openRow("Sprache");
		((Spinner) dialogView(dlg).findViewById(R.id.langSpinner)).setSelection(0);
		idle();
		ok(dlg);
		assertEquals("English", prefs().getString("language", null));
		// menuItem1 is read straight from the activity, showing that its texts are swapped in
		// place.
		assertEquals("Data Pages", act.menuItem1);

		// Cancel puts back the language the dialog opened with
		dlg = openRow(act.menuItem9);
		((Spinner) dialogView(dlg).findViewById(R.id.langSpinner)).setSelection(1);
		idle();
		// Selecting a language alone, before OK, already switches the texts.
		assertEquals("Datenseiten", act.menuItem1);
		dlg.getCancelButton().performClick();
		idle();
		assertEquals("Data Pages", act.menuItem1);
	}

	@Test
	public void userDataTextFieldsAreSavedAndAnEmptyBirthDateIsReported() {
		CustomDialogFragment dlg = openRow(act.menuItem6);
		View v = dialogView(dlg);
		((EditText) v.findViewById(R.id.birthdayDateText)).setText("24.05.1980");
		((EditText) v.findViewById(R.id.standardWeightText)).setText("82.5");
		ok(dlg);
		assertEquals(82.5f, prefs().getFloat("user_body_weight", 0), 0.001f);
		// The birth date is stored as a long; the test only requires it to be non-zero.
		long birth = prefs().getLong("user_birth_date", 0);
		assertTrue(birth != 0);
		assertNotNull(updateConfig());

		// an empty birth date is reported, keeps the stored date, and the other fields are still saved
		dlg = openRow(act.menuItem6);
		v = dialogView(dlg);
		((EditText) v.findViewById(R.id.birthdayDateText)).setText("");
		((EditText) v.findViewById(R.id.standardWeightText)).setText("77");
		ok(dlg);
		// The error toast is checked by searching its view for the message text.
		assertNotNull(find(ShadowToast.getLatestToast().getView(), "Birth Date: Format Error."));
		assertEquals(birth, prefs().getLong("user_birth_date", 0));
		assertEquals(77f, prefs().getFloat("user_body_weight", 0), 0.001f);
	}

	@Test
	public void resetRestoresTheDefaults() {
		CustomDialogFragment dlg = openRow(act.menuItem8);
		View bars = dialogView(dlg);
		// the brightness bar is the first seek bar of the display dialog
		firstSeekBar(bars).setProgress(42);
		ok(dlg);
		assertEquals(42, prefs().getInt("display_brightness", -1));

		dlg = openRow(act.menuItem10);
		((CheckBox) find(dialogView(dlg), " " + act.settingsLabel)).setChecked(true);
		ok(dlg);
		// Reset with the settings box checked brings display_brightness back to 0, replacing the
		// 42 saved just before.
		assertEquals(0, prefs().getInt("display_brightness", -1));
		assertNotNull(updateConfig());
	}

	/**
	 * Depth-first; returns the first SeekBar in child order, or null.
	 */
	static SeekBar firstSeekBar(View view) {
		if (view instanceof SeekBar) return (SeekBar) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SeekBar s = firstSeekBar(((ViewGroup) view).getChildAt(i));
				if (s != null) return s;
			}
		return null;
	}

	@Test
	public void appFolderOpensTheFilePickerAtTheAppFolder() {
		// App Folder is its own drawer row, so the drawer is opened here directly instead of
		// through openSettings.
		act.findViewById(R.id.button2).performClick();
		idle();
		PopupWindow drawer = shadowOf(app).getLatestPopupWindow();
		find(drawer.getContentView(), "App Folder").performClick();
		idle();
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(9009, started.requestCode);
		assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
		// The picker is asked to start at the app's files dir.
		assertEquals(act.getFilesDir().getPath(), started.intent.getStringExtra("file_path"));
	}

	@Test
	public void elevationDownloadTurnsTheMapToTileModeWhereATapFetchesTheTile() throws Exception {
		java.io.File tiles = java.nio.file.Files.createTempDirectory("tiles").toFile();
		// Only the file's arrival is checked later, so three arbitrary bytes suffice as its
		// content.
		java.nio.file.Files.write(new java.io.File(tiles, "N48E011.hgt.zip").toPath(), new byte[] {1, 2, 3});
		try (standin.SrtmTileServer srtm = new standin.SrtmTileServer(tiles)) {
			// Port 0 asks for any free port, and the port chosen is returned.
			int port = srtm.startHttp(0);
			CustomDialogFragment dlg = openRow(act.menuItem3);
			dialogView(dlg).findViewById(2131165285).performClick();
			// The one-second idle lets the switch to tile mode finish; the drawer button is hidden
			// and the header names the tile set.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(act.menuMode);
			assertEquals(View.GONE, act.findViewById(R.id.button2).getVisibility());
			assertEquals("SRTM3 Tiles", act.headerView.getText().toString());
			// the offered SRTM3 sources are placeholder hosts; the setting's field points at the stand-in
			act.srtmHost = "http://127.0.0.1:" + port + "/srtm3/";
			act.mapView.setCenter(48.5, 11.5);
			// The tap lands on the map centre, 48.5 N 11.5 E, which rounds down to 48 and 11 and
			// so lies in tile N48E011.
			int x = act.mapView.getWidth() / 2, y = act.mapView.getHeight() / 2;
			long t = android.os.SystemClock.uptimeMillis();
			act.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
			// An up 50 ms after a down at the same point forms a tap.
			act.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
			java.io.File tile = new java.io.File(act.getFilesDir(), "srtm3/N48E011.hgt.zip");
			// Polls up to 50 times at 100 ms, idling so the download's result is handled on the
			// main looper.
			for (int i = 0; i < 50 && !tile.exists(); i++) {
				Thread.sleep(100);
				idle();
			}
			// The server's request list serves as the failure message, showing what was asked for.
			assertTrue(srtm.getRequests().toString(), tile.exists());
			assertEquals("N48E011", act.getSelectedHgtTile());
			// Back leaves the tile mode and brings the buttons back
			act.onBackPressed();
			idle();
			assertFalse(act.menuMode);
			assertEquals(View.VISIBLE, act.findViewById(R.id.button2).getVisibility());
		}
	}
}
