/*
 * Drives sTracksActivity, the main screen, under Robolectric the way a user and the service would:
 * clicks, long presses, keys, touches, drawer and popup rows, dialog buttons, activity results and
 * broadcasts imitating DataService. It checks the service commands queued in the shadow
 * application, the activities started, the shown values, written files and map pixels. start()
 * runs before every test and again where a test relaunches the screen. Commands are either drained
 * as names or handed to a real DataService, and idle advances the main looper so posted work runs.
 * Waits on background threads pair Thread.sleep with idle.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;
import app.map.TileMapView;
import com.cyratia.activity.TrackListActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's jobs, driven from its buttons, keys, drawer and broadcasts as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	Application app;
	org.robolectric.android.controller.ActivityController<sTracksActivity> controller;
	sTracksActivity activity;
	/**
	 * Trackpoint clock in epoch milliseconds. trackpoint adds 10 s before each broadcast, and the
	 * display-timeout test resets it to the screen's last interaction time.
	 */
	long time = 1700000000000L;
	/**
	 * Distance sent as dst. Each trackpoint sends the current value and then adds 50, so step 0
	 * carries 0 and step 12 carries 600.
	 */
	float odometer;
	/** Sensor values the service adds to each trackpoint. */
	android.os.Bundle sensors = new android.os.Bundle();

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start, resume and visible, with the same
		// intent a launcher tap gives.
		controller = Robolectric.buildActivity(sTracksActivity.class,
			new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
		// Five seconds of looper time let the first-start work post its commands before the queue
		// is read.
		idle(5);
		// a first start resets the settings (no version stored yet), hands them on and connects
		assertTrue(drainCommands().contains("connect"));
		// the start menu covers the screen until Back dismisses it
		assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
		// a tap on its background only marks the screen touched
		touch(activity.menuLayout, android.view.MotionEvent.ACTION_DOWN, 10);
		touch(activity.menuLayout, android.view.MotionEvent.ACTION_UP, 10);
		assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
		activity.onBackPressed();
		idle(1);
		assertEquals(View.GONE, activity.menuLayout.getVisibility());
		// Clears what dismissing the menu queued, so every test begins with an empty command
		// queue.
		drainCommands();
	}

	/**
	 * Built from the first command that toService delivers and destroyed after the test. A
	 * relaunch inside a test keeps it, because start() does not touch this field.
	 */
	org.robolectric.android.controller.ServiceController<com.cyratia.service.DataService> service;

	@org.junit.After
	public void stopService() {
		if (service != null) service.destroy();
	}

	/** Hands the commands the main screen sent to one real DataService, as Android would; returns them. */
	List<String> toService() {
		List<String> cmds = new ArrayList<>();
		// Pops intents until the queue is empty. The first one also builds the service, and each
		// intent, whatever its component, then goes to onStartCommand with start id 1.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null) service = Robolectric.buildService(com.cyratia.service.DataService.class, i).create();
			service.withIntent(i).startCommand(0, 1);
			cmds.add(i.getStringExtra("cmd"));
			// One second of looper time after each command lets the service's broadcasts reach the
			// screen before the next command.
			idle(1);
		}
		return cmds;
	}

	void idle(int seconds) {
		// With a duration, idleMainLooper advances the looper clock by that much and runs every
		// task that falls due within it.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	String nextCommand() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Returns null when the queue is empty, but also for an intent without a cmd extra. That
		// ends drainCommands early and leaves the later intents queued.
		return intent == null ? null : intent.getStringExtra("cmd");
	}

	List<String> drainCommands() {
		List<String> cmds = new ArrayList<>();
		for (String cmd; (cmd = nextCommand()) != null;) cmds.add(cmd);
		return cmds;
	}

	/** A trackpoint as DataService broadcasts it: one step of 50 m north every 10 s at 18 km/h. */
	void trackpoint(int step, int heartRate) {
		time += 10000;
		Intent intent = new Intent("STRACKS_UPDATE_TRACKPOINT");
		intent.putExtra("time", time);
		intent.putExtra("lon", 11.0);
		// 50 / 111195 degrees is 50 m at 111195 m per degree, so step n sits n × 50 m north of 48
		// N.
		intent.putExtra("lat", 48.0 + step * 50 / 111195.0);
		intent.putExtra("alt", 500.0 + step);
		intent.putExtra("dst", odometer);
		// 5 m/s is 18 km/h, and the altitude grows 1 m per step, so step 12 is at 512 m.
		intent.putExtra("spd", 5.0f);
		intent.putExtra("acc", 4.0f);
		intent.putExtra("gps_alt", 500.0 + step);
		intent.putExtra("srtm3_alt", -9999.0);
		intent.putExtra("srtm3_dist", -9999.0);
		intent.putExtra("home_dist", -9999.0);
		intent.putExtra("speed", 5.0f);
		intent.putExtra("heading", 0.0f);
		intent.putExtra("baro_alt", -9999.0);
		intent.putExtra("prs", 0.0f);
		intent.putExtra("prsnn", 0.0f);
		intent.putExtra("cali", 0);
		// Zero leaves the extra out altogether, so the screen sees no heart-rate reading rather
		// than a reading of 0.
		if (heartRate > 0) intent.putExtra("hrt", heartRate);
		intent.putExtras(sensors);
		app.sendBroadcast(intent);
		idle(1);
		odometer += 50;
	}

	void click(int id) {
		// One second of looper time after the click lets handlers posted by it run before the test
		// looks at anything.
		activity.findViewById(id).performClick();
		idle(1);
	}

	CustomDialogFragment lastDialog() {
		CustomDialogFragment last = null;
		// The last match in the fragment manager's list is the most recently added dialog still
		// attached; dismissed ones are no longer there.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof CustomDialogFragment) last = (CustomDialogFragment) f;
		assertNotNull("no dialog shown", last);
		return last;
	}

	static void texts(View view, StringBuilder out) {
		// Depth first. Buttons, check boxes and edit fields are TextViews too, so their texts are
		// collected along with the labels, each followed by a newline.
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
	}

	static String dialogText(CustomDialogFragment fragment) {
		// getDialog is null for a fragment whose dialog was never created, and the next line then
		// throws.
		Dialog dialog = fragment.getDialog();
		StringBuilder out = new StringBuilder();
		texts(dialog.getWindow().getDecorView(), out);
		return out.toString();
	}

	@Test
	public void recordLapStopAndFinishFromTheButtons() throws Exception {
		// A trackpoint before START gives the screen a position.
		// startWithoutGpsShowsTheNoGpsMessage shows the message that appears without one.
		trackpoint(0, 0);
		// While idle, button3 starts a track (begin, start); while recording it stops. button1
		// marks a lap while recording and opens the finish dialog once stopped, as the next steps
		// use.
		click(R.id.button3);
		assertEquals(List.of("begin", "start"), toService().subList(0, 2));
		for (int i = 1; i <= 12; i++) trackpoint(i, 0);
		click(R.id.button1);
		assertTrue(toService().contains("lap"));
		click(R.id.button3);
		assertTrue(toService().contains("stop"));
		// Read before finish, since the file name is needed after the track is closed.
		String name = activity.fullTrackName;
		click(R.id.button1);
		CustomDialogFragment finish = lastDialog();
		Dialog dialog = finish.getDialog();
		((EditText) dialog.findViewById(2131165472)).setText("Morning ride");
		((EditText) dialog.findViewById(2131165332)).setText("along the river");
		// the Strava box: upload through the track list
		((CheckBox) dialog.findViewById(2131165621)).setChecked(true);
		// OK closes the finish dialog with the title, note and ticked box entered above.
		finish.getOkButton().performClick();
		idle(1);
		assertTrue(toService().contains("finish"));
		// the service keeps its copy of the track
		assertTrue(new File(activity.getFilesDir(), "gps/" + name + ".gps").exists());
		// The finished track lands in Tracks as exactly one .trk file; the filter ignores other
		// files there.
		File[] tracks = new File(activity.getFilesDir(), "Tracks").listFiles((d, n) -> n.endsWith(".trk"));
		assertEquals(1, tracks.length);
		String text = new String(Files.readAllBytes(tracks[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Morning ride:along the river"));
		// The track file holds the device model on a line of its own, prefixed with M.
		assertTrue(text, text.contains("\nM" + android.os.Build.MODEL + "\n"));
		// recorded from step 1 to 12: 600 m by the service's odometer in 110 s, one lap
		assertTrue(text, text.contains(";time=110;breaks=0;dist=600.0;") && text.contains(";points=12;laps=1;"));
		// Because of the ticked box, a TrackListActivity is started with the new file's path and
		// an upload mask of 2.
		Intent upload = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrackListActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(tracks[0].getPath(), upload.getStringExtra("extra_file_path"));
		assertEquals(2, upload.getIntExtra("extra_upload_mask", 0));
	}

	/** The shown value of each field on a page, by its field code. */
	java.util.Map<Integer, String> fieldValues(int page) throws Exception {
		// A DataView keeps its shown text in the private value field, read here by reflection; a
		// rename of that field breaks this helper.
		java.lang.reflect.Field value = com.cyratia.widgets.DataView.class.getDeclaredField("value");
		value.setAccessible(true);
		java.util.Map<Integer, String> out = new java.util.HashMap<>();
		// Walks the rows and their children in order with one running index. fieldCodes[page] must
		// therefore list codes in that row-major order, and every child must be a DataView; a code
		// used twice keeps the later value.
		ViewGroup layout = activity.fieldLayouts[page];
		int idx = 0;
		for (int row = 0; row < layout.getChildCount(); row++) {
			ViewGroup r = (ViewGroup) layout.getChildAt(row);
			for (int pos = 0; pos < r.getChildCount(); pos++)
				out.put(activity.fieldCodes[page][idx++], (String) value.get(r.getChildAt(pos)));
		}
		return out;
	}

	@Test
	public void sensorFieldsShowTheValuesTheServiceSends() throws Exception {
		// page 0's fields 4 to 6: wheel speed, maximum power, ascent since the start
		activity.fieldCodes[0][3] = 61;
		activity.fieldCodes[0][4] = 32;
		activity.fieldCodes[0][5] = 28;
		// A connected-sensor message names the heart-rate sensor, which the last assertion reads
		// back.
		deviceMessage("bt_hrate", "connected", "Polar H10", "AA:BB:CC:DD:EE:FF");
		trackpoint(0, 0);
		click(R.id.button3);
		// Sensor extras join the trackpoints from step 1 on; 6 m/s of wheel speed is 6 × 3.6 =
		// 21.6 km/h.
		sensors.putFloat("wheel_spd", 6.0f);
		sensors.putInt("pwr", 250);
		for (int i = 1; i <= 3; i++) trackpoint(i, 120);
		// Power drops to 100 for the last point, yet the maximum field keeps 250.
		sensors.putInt("pwr", 100);
		trackpoint(4, 120);
		java.util.Map<Integer, String> fields = fieldValues(0);
		assertEquals("21.6", fields.get(61));
		assertEquals("250", fields.get(32));
		// The recorded points are steps 1 to 4, at 501 to 504 m, so the ascent since the start is
		// 3 m. The field text is padded, hence trim.
		assertEquals("3", fields.get(28).trim());
		assertTrue(activity.BT_hr_name.equals("Polar H10"));
	}

	@Test
	public void dataFieldsShowTheTrackpointValues() throws Exception {
		trackpoint(0, 0);
		click(R.id.button3);
		for (int i = 1; i <= 12; i++) trackpoint(i, 140);
		java.util.Map<Integer, String> fields = fieldValues(0);
		// 600 m in 110 s: 19.6 km/h on average; 18 km/h now; altitude from GPS
		assertEquals("600", fields.get(1));
		// Steps 1 to 12 span 110 s, shown as 00:01.
		assertEquals("00:01", fields.get(2));
		assertEquals("18.0", fields.get(6));
		// 600 m / 110 s × 3.6 = 19.64 km/h, shown as 19.6; field 6 shows the 5 m/s of the last
		// point as 18.0.
		assertEquals("19.6", fields.get(7));
		// 500 + 12 m at the last step, from the GPS altitude because the SRTM and barometer values
		// are -9999.
		assertEquals("512", fields.get(9));
		assertEquals("140", fields.get(22).trim());
	}

	@Test
	public void aShortTrackIsConfirmedAndDiscardedOnFinish() {
		trackpoint(0, 0);
		click(R.id.button3);
		// Only three steps, 150 m, are recorded; with that, finish asks for confirmation naming
		// the track.
		for (int i = 1; i <= 3; i++) trackpoint(i, 0);
		click(R.id.button3);
		// START again resumes the same track
		click(R.id.button3);
		click(R.id.button3);
		// Four presses queue one begin only; the later start reuses the open track.
		assertEquals(List.of("begin", "start", "stop", "start", "stop"), drainCommands());
		File track = new File(activity.getFilesDir(), "Tracks/" + activity.trackName + ".trk");
		assertTrue(track.exists());
		// button1 while stopped opens the confirmation. OK discards the track file and ends the
		// track.
		click(R.id.button1);
		CustomDialogFragment confirm = lastDialog();
		assertTrue(dialogText(confirm).contains(activity.trackName));
		confirm.getOkButton().performClick();
		idle(1);
		assertTrue(!activity.trackActive);
		assertTrue(!track.exists());
	}

	int fieldCount(int page) {
		// Sums the children of every row on the page, the number the layout type must match.
		ViewGroup layout = activity.fieldLayouts[page];
		int n = 0;
		for (int row = 0; row < layout.getChildCount(); row++) n += ((ViewGroup) layout.getChildAt(row)).getChildCount();
		return n;
	}

	@Test
	public void editModeAddsAndRemovesFieldsWithinTheLimits() {
		// A long press on the centre button enters edit mode, where button3 adds a field to the
		// page and button1 removes one.
		activity.findViewById(R.id.button2).performLongClick();
		idle(1);
		// layoutTypes[0] is the field count of page 0, as the check after one add shows.
		int start = activity.layoutTypes[0];
		click(R.id.button3);
		assertEquals(start + 1, activity.layoutTypes[0]);
		assertEquals(start + 1, fieldCount(0));
		// the first pages hold 1 to 12 fields
		for (int i = 0; i < 15; i++) click(R.id.button3);
		// Fifteen presses overshoot from any count between 1 and 12, so the count ends at the
		// limit in either direction.
		assertEquals(12, activity.layoutTypes[0]);
		for (int i = 0; i < 15; i++) click(R.id.button1);
		assertEquals(1, activity.layoutTypes[0]);
		assertEquals(1, fieldCount(0));
	}

	@Test
	public void aLongPressInEditModePicksThePageColours() {
		activity.findViewById(R.id.button2).performLongClick();
		idle(1);
		// In edit mode a long press on button3 opens the colour picker for the current page.
		activity.findViewById(R.id.button3).performLongClick();
		idle(1);
		org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(com.cyratia.share.activity.ColorPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(9001, picker.requestCode);
		// param1 carries the page, 0, and comes back with the result so the colours land on that
		// page.
		assertEquals(0, picker.intent.getIntExtra("param1", -1));
		assertEquals(activity.colorPalettes.length, picker.intent.getIntegerArrayListExtra("predefined").size());
		// receiveResult feeds the screen's onActivityResult with the picker's own request, as if
		// the picker had finished.
		shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
			new Intent().putExtra("color1", 0xff112233).putExtra("color2", 0xff445566).putExtra("param1", 0));
		idle(1);
		assertEquals(0xff112233, activity.gridColors[0][0]);
		assertEquals(0xff445566, activity.gridColors[0][1]);
	}

	@Test
	public void swipingThePagerFollowsTheVisiblePages() {
		// slots 0, 1, 3, 4, 5 are visible at first: the third position is the map (slot 3)
		activity.pager.setCurrentItem(1, false);
		idle(1);
		assertEquals(1, activity.currentPage);
		activity.pager.setCurrentItem(2, false);
		idle(1);
		assertEquals(3, activity.currentPage);
		// then the satellites page, slot 4
		activity.pager.setCurrentItem(3, false);
		idle(1);
		assertEquals(4, activity.currentPage);
		assertEquals("GPS", activity.gpsChartTitle.getText().toString());
		// With no satellite data, the count reads 0 / 0.
		assertEquals("0 / 0", activity.gpsChartCount.getText().toString());
		activity.pager.setCurrentItem(0, false);
		idle(1);
		assertEquals(0, activity.currentPage);
	}

	void touch(View view, int action, float x) {
		// Down time and event time are both the current uptime, so a gesture built from these has
		// no duration. x is in view coordinates and y is the view's vertical middle.
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	/** A swipe from right to left across the pager. */
	void swipe() {
		// Goes from 90 % of the width to 10 % in eight moves of 10 %, an 80 % drag to the left.
		// That is enough for the pager to go forward one item when it is enabled.
		int width = activity.pager.getWidth();
		touch(activity.pager, android.view.MotionEvent.ACTION_DOWN, width * 0.9f);
		for (int i = 1; i <= 8; i++) touch(activity.pager, android.view.MotionEvent.ACTION_MOVE, width * (0.9f - 0.1f * i));
		touch(activity.pager, android.view.MotionEvent.ACTION_UP, width * 0.1f);
		idle(1);
	}

	@Test
	public void theEditModeLocksThePagerUntilBackLeavesIt() {
		int item = activity.pager.getCurrentItem();
		activity.findViewById(R.id.button2).performLongClick();
		idle(1);
		swipe();
		// In edit mode the same drag leaves the pager where it was.
		assertEquals(item, activity.pager.getCurrentItem());
		activity.onBackPressed();
		idle(1);
		swipe();
		// Once Back has left edit mode, the drag moves forward one item.
		assertEquals(item + 1, activity.pager.getCurrentItem());
	}

	@Test
	public void aClosedScreenGetsNoTrackpointsAfterANewStart() {
		trackpoint(0, 0);
		click(R.id.button3);
		toService();
		activity.onBackPressed();
		idle(1);
		lastDialog().getOkButton().performClick();
		idle(1);
		toService();
		// Destroys the first screen and launches a new one through start(), keeping the old
		// instance to check that it stays untouched.
		controller.pause().stop().destroy();
		sTracksActivity closed = activity;
		start();
		// A 150 bpm trackpoint reaches the new screen only, so the destroyed one no longer takes
		// broadcasts.
		trackpoint(1, 150);
		assertEquals(150, activity.heartRate);
		assertTrue(closed.heartRate != 150);
	}

	@Test
	public void aWaypointPickedInTheListIsShownOnTheMap() {
		// The drawer row with this label starts the waypoint list for a result.
		drawerItem(activity.buttonsLabel);
		org.robolectric.shadows.ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
		File hut = new File(activity.getFilesDir(), "WayPoints/Hut.wpt");
		// Saves a waypoint file for the result to point to.
		new app.elevation.Waypoint("Hut", "2026-11-02", "10:00:00", 11.5, 47.5, 1200.0).save(hut);
		// With extra_show_waypoint the screen turns to the map, slot 3, and zooms to 15 on the
		// waypoint.
		shadowOf(activity).receiveResult(list.intent, android.app.Activity.RESULT_OK,
			new Intent().putExtra("extra_file_path", hut.getPath()).putExtra("extra_show_waypoint", 1));
		idle(1);
		assertEquals(3, activity.currentPage);
		assertEquals(15, activity.mapView.getZoom());
	}

	@Test
	public void aWaypointPickedOnTheMapIsSavedUnlessItsFileCannotBeWritten() {
		// Home starts the waypoint map for a result. A result that reports a picked place opens
		// the save dialog.
		drawerItem("Home");
		org.robolectric.shadows.ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(map.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("waypoint_selected", true)
			.putExtra("waypoint_name", "Hut").putExtra("waypoint_latitude", 47.5).putExtra("waypoint_longitude", 11.5).putExtra("waypoint_altitude", 1200.0));
		idle(1);
		CustomDialogFragment d = lastDialog();
		EditText name = d.getDialog().findViewById(R.id.edit_name);
		// a '/' in the name points into a folder that isn't there: the dialog stays open
		name.setText("Hut 1/2");
		d.getOkButton().performClick();
		idle(1);
		// A failed save keeps the dialog open, so the name can be corrected and saved again.
		assertTrue(d.isShowing());
		name.setText("Hut");
		d.getOkButton().performClick();
		idle(1);
		assertTrue(!d.isShowing());
		assertTrue(new File(activity.getFilesDir(), "WayPoints/Hut.wpt").isFile());
	}

	/** Picks the course Loop, 1 km north from 48 N 11 E, in the course list the drawer opens. */
	void pickCourse() throws Exception {
		// The course list is started for a result with request code 9008.
		drawerItem("Courses");
		org.robolectric.shadows.ShadowActivity.IntentForResult courses = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9008, courses.requestCode);
		// The file is written after the list opened, where the list's result points. The screen
		// reads it only when the result arrives.
		File course = new File(activity.getFilesDir(), "Courses/Loop.trk");
		// A T line names the course, then each point starts with time, latitude, longitude and
		// altitude. The sixth column runs 0, 500, 1000, matching 0.0045° steps of about 500 m.
		Files.write(course.toPath(), ("TLoop\n"
			+ "1700000000000 48.0000000 11.0000000 500.0 5.00 0.0 0.0 0 0 0 -99\n"
			+ "1700000100000 48.0045000 11.0000000 520.0 5.00 500.0 20.0 0 0 0 -99\n"
			+ "1700000200000 48.0090000 11.0000000 540.0 5.00 1000.0 40.0 0 0 0 -99\n").getBytes(StandardCharsets.UTF_8));
		shadowOf(activity).receiveResult(courses.intent, android.app.Activity.RESULT_OK,
			new Intent().putExtra("extra_file_path", course.getPath()).putExtra("extra_course", 0));
	}

	@Test
	public void theStartMenuShowsTheManifestVersionAndBuildTime() {
		assertEquals("Version 1.000 L", ((TextView) activity.findViewById(R.id.menu_version_text)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.menu_build_date_text)).getText().toString().startsWith("2026/01/01"));
	}

	/** Hands the main screen's service commands to the one real DataService; their names. */
	List<String> handTo(org.robolectric.android.controller.ServiceController<com.cyratia.service.DataService> service) {
		// Unlike toService, the caller owns the service, and intents for other components are
		// listed but not delivered. One second of looper time follows the whole batch.
		List<String> cmds = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			cmds.add(i.getStringExtra("cmd"));
			if (com.cyratia.service.DataService.class.getName().equals(i.getComponent().getClassName()))
				service.withIntent(i).startCommand(0, 1);
		}
		idle(1);
		return cmds;
	}

	/** A GPS fix at this place, then the service's one-second tick; the trackpoint it broadcasts. */
	Intent fix(android.location.LocationManager gps, double lat, double lon) {
		// No altitude is set, so these fixes carry altitude 0.
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(4.0f);
		fix.setSpeed(3.0f);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(gps).simulateLocation(fix);
		idle(1);
		// Scans the recorded broadcasts from the newest down. It returns the newest trackpoint
		// even if an earlier tick sent it, and null when there is none, on which the caller's
		// getBooleanExtra would throw.
		List<Intent> points = shadowOf(app).getBroadcastIntents();
		for (int i = points.size() - 1; i >= 0; i--)
			if ("STRACKS_UPDATE_TRACKPOINT".equals(points.get(i).getAction())) return points.get(i);
		return null;
	}

	@Test
	public void aPickedCourseIsFollowedByTheServiceWhileRecording() throws Exception {
		android.location.LocationManager gps = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		// no SRTM3 tiles here: the service takes the GPS altitude
		app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).commit();
		// The test owns this service and hands it commands through handTo; the service field used
		// by toService stays null.
		org.robolectric.android.controller.ServiceController<com.cyratia.service.DataService> service =
			Robolectric.buildService(com.cyratia.service.DataService.class, new Intent(app, com.cyratia.service.DataService.class)).create();
		try {
			pickCourse();
			List<String> cmds = new ArrayList<>();
			// Course loading runs in the background, so commands are collected for up to 5 s (50 ×
			// 100 ms) until load_current_course appears.
			for (int i = 0; i < 50 && !cmds.contains("load_current_course"); i++) {
				Thread.sleep(100);
				cmds.addAll(handTo(service));
			}
			assertTrue(cmds.toString(), cmds.contains("load_current_course"));
			// The service keeps the followed course as current_course.trk in the files folder.
			assertTrue(new File(activity.getFilesDir(), "current_course.trk").exists());
			click(R.id.button3);
			assertTrue(handTo(service).contains("start"));
			// along the course: on it; then 220 m east of it: lost after four fixes off it
			for (int k = 0; k < 3; k++) assertTrue(fix(gps, 48.0 + k * 0.0009, 11.0).getBooleanExtra("crs_on_track", false));
			// The earlier fixes at 48.0, 48.0009 and 48.0018 lie on the course line at 11 E.
			// 0.003° of longitude at 48 N is 0.003 × 111195 × cos 48° ≈ 223 m east, and the first
			// three such fixes still count as on track.
			for (int k = 0; k < 3; k++) assertTrue(fix(gps, 48.0027, 11.003).getBooleanExtra("crs_on_track", false));
			assertTrue(!fix(gps, 48.0027, 11.003).getBooleanExtra("crs_on_track", true));
		} finally {
			// exit and destroy run even when an assertion fails, so the service's work ends with
			// the test.
			service.withIntent(new Intent(app, com.cyratia.service.DataService.class).putExtra("cmd", "exit")).startCommand(0, 1);
			service.destroy();
		}
	}

	@Test
	public void aCoursePickedInTheCourseListIsLoaded() throws Exception {
		pickCourse();
		// The course is read in the background; this polls for up to 5 s.
		for (int i = 0; i < 50 && activity.courseDistance == 0; i++) {
			Thread.sleep(100);
			idle(1);
		}
		// 1000 m is the last point's distance column; 0.009° of latitude is about 1000.8 m as
		// well.
		assertEquals(1000.0, activity.courseDistance, 1.0);
		assertEquals(3, activity.coursePoints);
	}

	/** The map animates one step per frame it draws. */
	void drawFrames() {
		// The bitmap takes the map view's laid-out size. Thirty draws, each followed by a second
		// of looper time, let an animation started by a click run to its end.
		android.graphics.Canvas canvas = new android.graphics.Canvas(
			android.graphics.Bitmap.createBitmap(activity.mapView.getWidth(), activity.mapView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			activity.mapView.draw(canvas);
			idle(1);
		}
	}

	@Test
	public void mapZoomButtonsStepTheZoom() {
		// Pager position 2 is the map page.
		activity.pager.setCurrentItem(2, false);
		idle(1);
		int zoom = activity.mapView.getZoom();
		// A zoom step animates, so the new level is read only after frames are drawn.
		activity.zoomInButton.performClick();
		drawFrames();
		assertEquals(zoom + 1, activity.mapView.getZoom());
		activity.zoomOutButton.performClick();
		drawFrames();
		// Two steps out from zoom + 1 end at zoom − 1.
		activity.zoomOutButton.performClick();
		drawFrames();
		assertEquals(zoom - 1, activity.mapView.getZoom());
		// the zoom dialog: the slider in tenths of a level, rounded when let go
		activity.topMenuText1.performClick();
		idle(1);
		List<View> sliders = new ArrayList<>();
		collect(lastDialog().getDialog().getWindow().getDecorView(), android.widget.SeekBar.class, sliders);
		android.widget.SeekBar slider = (android.widget.SeekBar) sliders.get(0);
		// 125 tenths is 12.5, which is rounded to 13.
		slider.setProgress(125);
		// setProgress does not call onStopTrackingTouch, so the test calls it the way lifting a
		// finger would.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		idle(1);
		assertEquals(13, activity.mapView.getZoom());
	}

	static void collect(View view, Class<?> type, List<View> out) {
		// Depth first; isInstance also takes subclasses of the type.
		if (type.isInstance(view)) out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
	}

	void key(int code) {
		// A full press, down then up, followed by one second of looper time.
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
		idle(1);
	}

	@Test
	public void volumeKeysRunTheirButtonActionsAndLockTheDisplay() {
		// by default they leave the key to the system, which sets the volume
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, activity.volumeUpCount);
		// as Settings > Buttons stores them (button_action_8 and _9): track list and lock display
		activity.buttonActions[8] = 7;
		activity.buttonActions[9] = 9;
		// With action 7 on volume up, the key opens the track list for a result.
		key(android.view.KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(TrackListActivity.class.getName(),
			shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// With action 9, volume down asks first; OK locks the display and disables the pager.
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN);
		lastDialog().getOkButton().performClick();
		idle(1);
		assertTrue(!activity.pager.isEnabled());
		// locked: START and Back do nothing
		click(R.id.button3);
		activity.onBackPressed();
		idle(1);
		// While locked, neither START nor Back sends a command or starts a track.
		assertTrue(drainCommands().isEmpty());
		assertTrue(!activity.trackActive);
		// A second volume-down unlocks without a dialog, after which START begins a track.
		key(android.view.KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(activity.pager.isEnabled());
		click(R.id.button3);
		assertTrue(activity.trackActive);
	}

	@Test
	public void startWithoutGpsShowsTheNoGpsMessage() {
		// No trackpoint came first. begin and start are still sent, and the screen also shows the
		// no-GPS message.
		click(R.id.button3);
		assertEquals(List.of("begin", "start"), drainCommands().subList(0, 2));
		assertTrue(dialogText(lastDialog()).contains("No GPS signal yet."));
	}

	@Test
	public void aCustomLayerUrlSurvivesARestart() {
		activity.pager.setCurrentItem(2, false);
		idle(1);
		// On the map page, the custom layer row opens a dialog whose first edit field takes the
		// tile URL.
		layerItem(activity.customLayerLabel);
		List<View> edits = new ArrayList<>();
		collect(lastDialog().getDialog().getWindow().getDecorView(), EditText.class, edits);
		((EditText) edits.get(0)).setText("http://127.0.0.1/tiles/{z}/{x}/{y}.png");
		lastDialog().getOkButton().performClick();
		idle(1);
		// Destroys and relaunches the screen; the reopened dialog must show the URL entered
		// before.
		controller.pause().stop().destroy();
		drainCommands();
		start();
		activity.pager.setCurrentItem(2, false);
		idle(1);
		layerItem(activity.customLayerLabel);
		edits.clear();
		collect(lastDialog().getDialog().getWindow().getDecorView(), EditText.class, edits);
		assertEquals("http://127.0.0.1/tiles/{z}/{x}/{y}.png", ((EditText) edits.get(0)).getText().toString());
	}

	@Test
	public void backLeavesEditModeThenTheStopDialogSendsExit() {
		// a long press on the centre button edits the data page
		activity.findViewById(R.id.button2).performLongClick();
		idle(1);
		assertTrue(activity.editMode);
		activity.onBackPressed();
		idle(1);
		assertTrue(!activity.editMode);
		// The first Back only left edit mode; this second one opens the exit dialog.
		activity.onBackPressed();
		idle(1);
		CustomDialogFragment stop = lastDialog();
		assertTrue(dialogText(stop).contains("Exit sTracks?"));
		// the service runs and is to stop on exit (nothing in the app sets this yet)
		activity.stopServiceOnExit = true;
		// The shadow activity manager lists DataService as running. With that and
		// stopServiceOnExit set, OK queues exit and finishes the screen.
		android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
		info.service = new android.content.ComponentName(app, com.cyratia.service.DataService.class);
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
			.setServices(List.of(info));
		stop.getOkButton().performClick();
		idle(1);
		assertTrue(drainCommands().contains("exit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void watchStartRecordsAsStartDoesAndTheTrackListMarksTheTrack() {
		trackpoint(0, 0);
		// A broadcast with value start does what START does: the screen queues begin and start.
		app.sendBroadcast(new Intent("sTracks_Provider_Track_Cmd").putExtra("value", "start"));
		idle(1);
		assertEquals(List.of("begin", "start"), drainCommands());
		assertTrue(activity.recording);
		for (int i = 1; i <= 3; i++) trackpoint(i, 0);
		// Steps 1 to 3 carry dst 50, 100 and 150, and the track distance follows the last one.
		assertEquals(150.0, activity.trackDistance, 1.0);
		assertTrue(new File(activity.getFilesDir(), "Tracks/" + activity.trackName + ".trk").exists());
		drawerItem("Tracks");
		// The track list is handed the open track's file name.
		assertEquals(activity.trackName + ".trk",
			shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("extra_current_track"));
	}

	@Test
	public void theStopDialogSaysWhetherTheRecordingRunsOrIsPaused() {
		trackpoint(0, 0);
		click(R.id.button3);
		// While recording, Back shows the running message.
		activity.onBackPressed();
		idle(1);
		assertTrue(dialogText(lastDialog()).contains(activity.runStopMessage));
		lastDialog().dismiss();
		// button3 stops the recording, so the next Back shows the paused message.
		click(R.id.button3);
		activity.onBackPressed();
		idle(1);
		assertTrue(dialogText(lastDialog()).contains(activity.pauseStopMessage));
	}

	@Test
	public void displayTimeoutCoversTheScreenUntilATouchOrAction12() {
		// Settings > Display: 30 s
		activity.displayTimeout = 30000;
		// Trackpoint times start at the last interaction, so steps 0 to 3 arrive 10, 20, 30 and 40
		// s after it. The cover is still absent after the 30 s point and shows after the 40 s one.
		time = activity.lastInteractionTime;
		trackpoint(0, 0);
		click(R.id.button3);
		trackpoint(1, 0);
		trackpoint(2, 0);
		assertEquals(View.GONE, activity.screenBlockedView.getVisibility());
		trackpoint(3, 0);
		idle(1);
		assertEquals(View.VISIBLE, activity.screenBlockedView.getVisibility());
		long t = android.os.SystemClock.uptimeMillis();
		// A touch down anywhere removes the cover.
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		idle(1);
		assertEquals(View.GONE, activity.screenBlockedView.getVisibility());
		// action 12 (page double tap) covers and uncovers it
		activity.onButtonClicked(10);
		idle(1);
		assertEquals(View.VISIBLE, activity.screenBlockedView.getVisibility());
		// The second call needs no idle: it hides the cover at once.
		activity.onButtonClicked(10);
		assertEquals(View.GONE, activity.screenBlockedView.getVisibility());
	}

	/** Opens the drawer from the centre button and taps the item with this label. */
	void drawerItem(String label) {
		// A click on the centre button opens the drawer as a popup window.
		click(R.id.button2);
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		List<View> rows = new ArrayList<>();
		// findViewsWithText matches case-insensitive substrings, so rows that merely contain the
		// label are dropped and the first exact match is tapped. A label with no exact row throws
		// IndexOutOfBoundsException.
		popup.getContentView().findViewsWithText((ArrayList<View>) rows, label, View.FIND_VIEWS_WITH_TEXT);
		rows.removeIf(v -> !((TextView) v).getText().toString().equals(label));
		rows.get(0).performClick();
		idle(1);
	}

	@Test
	public void drawerItemsOpenTheirScreens() {
		drawerItem("Tracks");
		org.robolectric.shadows.ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TrackListActivity.class.getName(), list.intent.getComponent().getClassName());
		// Each drawer screen is started for a result, and the request codes asserted here differ
		// from one another.
		assertEquals(9002, list.requestCode);
		drawerItem("App Folder");
		org.robolectric.shadows.ShadowActivity.IntentForResult folder = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(com.cyratia.activity.FilePickerActivity.class.getName(), folder.intent.getComponent().getClassName());
		assertEquals(9009, folder.requestCode);
		assertEquals(activity.getFilesDir().getPath(), folder.intent.getStringExtra("file_path"));
		drawerItem("Waypoints");
		org.robolectric.shadows.ShadowActivity.IntentForResult waypoints = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(com.cyratia.activity.WayPointListActivity.class.getName(), waypoints.intent.getComponent().getClassName());
		assertEquals(9004, waypoints.requestCode);
		assertEquals(new File(activity.getFilesDir(), "WayPoints").getPath(), waypoints.intent.getStringExtra("extra_file_path"));
		drawerItem("Home");
		org.robolectric.shadows.ShadowActivity.IntentForResult home = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(com.cyratia.activity.WayPointMapActivity.class.getName(), home.intent.getComponent().getClassName());
		assertEquals(9003, home.requestCode);
		assertEquals("Home", home.intent.getExtras().getString("waypoint_name"));
		drawerItem("Settings");
		assertTrue(dialogText(lastDialog()).contains(activity.dialogTitle));
		// the light flavour's Bluetooth item shows its support notice
		drawerItem(activity.drawerMenu.getItemLabel(14));
		String notice = dialogText(lastDialog());
		assertTrue(notice.contains("Bluetooth Support"));
		assertTrue(notice, notice.contains(activity.helpUrl));
		assertTrue(!activity.helpUrl.isEmpty());
	}

	@Test
	public void viewIntentWithAGpxFileGoesToTheTrackListImport() throws Exception {
		com.cyratia.FileProviderRoots.forget();
		File gpx = new File(activity.getFilesDir(), "export/ride.gpx");
		Files.write(gpx.toPath(), "<gpx/>".getBytes(StandardCharsets.UTF_8));
		// another app's VIEW names no package: the manifest's filter finds the main screen
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
			androidx.core.content.FileProvider.getUriForFile(app, "com.cyratia.stracks", gpx), "application/gpx+xml");
		// The manifest's VIEW filter must resolve to the main screen for this content URI and
		// type.
		assertEquals(sTracksActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// newIntent delivers the VIEW to the running screen, as a second launch would.
		controller.newIntent(view);
		Intent started = null;
		// The copy runs in the background, so this polls for up to 5 s.
		for (int i = 0; i < 50 && started == null; i++) {
			Thread.sleep(100);
			idle(1);
			started = shadowOf(activity).getNextStartedActivity();
			// the start's permission request may come first
			if (started != null && started.getComponent() == null) started = null;
		}
		assertNotNull("nothing started", started);
		assertEquals(TrackListActivity.class.getName(), started.getComponent().getClassName());
		// The file is first copied into tmp, and the track list gets that copy together with the
		// Tracks folder.
		assertEquals(new File(activity.getFilesDir(), "tmp/ride.gpx").getPath(), started.getStringExtra("extra_import_path"));
		assertEquals(new File(activity.getFilesDir(), "Tracks").getPath(), started.getStringExtra("extra_track_folder"));
	}

	@Test
	public void chartButtonsStepTheViewModeWidthAndSatelliteSystem() {
		// a tap on the satellite chart steps its system: 0 (all), then 3
		activity.systemChart.performClick();
		activity.pager.setCurrentItem(3, false);
		idle(1);
		assertEquals("\u0413\u041b\u041e\u041d\u0410\u0421\u0421", activity.systemChartTitle.getText().toString());
		// the fifth position is slot 5, the elevation chart
		activity.pager.setCurrentItem(4, false);
		idle(1);
		assertEquals(5, activity.currentPage);
		// The chart title names the altitude source in parentheses; the zoom-reset button switches
		// it from gps to srtm3.
		assertEquals(activity.elevationLabel + "  (gps)", activity.chartTitle.getText().toString());
		View page = activity.pageViews[5];
		page.findViewById(R.id.chart_zoom_reset).performClick();
		idle(1);
		assertEquals(activity.elevationLabel + "  (srtm3)", activity.chartTitle.getText().toString());
		int width = activity.chartView.getLayoutParams().width;
		page.findViewById(R.id.zoom_in).performClick();
		idle(1);
		// zoom_in widens the chart 1.5 times, cut to an int; zoom_out brings back the earlier
		// width exactly.
		assertEquals((int) (width * 1.5f), activity.chartView.getLayoutParams().width);
		// wider than the screen: the pager locks so swipes scroll the chart
		assertTrue(!activity.pager.isEnabled());
		page.findViewById(R.id.zoom_out).performClick();
		idle(1);
		assertEquals(width, activity.chartView.getLayoutParams().width);
		assertTrue(activity.pager.isEnabled());
	}

	@Test
	public void helpPagesOpenInTheWebView() throws Exception {
		activity.helpButton.performClick();
		idle(1);
		Intent index = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.cyratia.share.activity.WebViewActivity1.class.getName(), index.getComponent().getClassName());
		assertEquals("file:///android_asset/help/index.html", index.getStringExtra("url"));
		// open throws when the asset is missing, so these lines prove the help pages ship with the
		// app.
		app.getAssets().open("help/index.html").close();
		// a long press on the centre button in edit mode: the page-layout help
		activity.findViewById(R.id.button2).performLongClick();
		// The first long press entered edit mode; this second one, in edit mode, opens the layout
		// help.
		activity.findViewById(R.id.button2).performLongClick();
		idle(1);
		Intent config = shadowOf(activity).getNextStartedActivity();
		assertEquals("file:///android_asset/help/config_page.html", config.getStringExtra("url"));
		app.getAssets().open("help/config_page.html").close();
		// Builds the web view screen from the same intent. Its content's first child is the
		// WebView, which must have loaded that URL.
		com.cyratia.share.activity.WebViewActivity1 web =
			Robolectric.buildActivity(com.cyratia.share.activity.WebViewActivity1.class, config).setup().get();
		android.webkit.WebView view = (android.webkit.WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(config.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		// a download link goes to the app that views it
		shadowOf(view).getDownloadListener().onDownloadStart("http://127.0.0.1/manual.pdf", "", "", "application/pdf", 10);
		// After onDownloadStart is called directly, the screen starts ACTION_VIEW on the link.
		Intent download = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/manual.pdf", download.getDataString());
	}

	@Test
	public void mapButtonsSwitchLayerHomeOrientationAndRadar() throws Exception {
		activity.pager.setCurrentItem(2, false);
		idle(1);
		// Home: to the stored home position, a little north of the centre, at zoom 16
		java.lang.reflect.Field lat = app.map.TileMapView.class.getDeclaredField("centerLat");
		lat.setAccessible(true);
		android.location.Location home = new android.location.Location("gps");
		// 0.001° north is about 111 m above the current centre.
		home.setLatitude(lat.getDouble(activity.mapView) + 0.001);
		java.lang.reflect.Field lon = app.map.TileMapView.class.getDeclaredField("centerLon");
		lon.setAccessible(true);
		home.setLongitude(lon.getDouble(activity.mapView));
		// homeLocation is set directly instead of through a waypoint file.
		activity.homeLocation = home;
		// The position button moves to home at zoom 16 once the animation frames are drawn.
		activity.positionButton.performClick();
		drawFrames();
		assertEquals(16, activity.mapView.getZoom());
		// orientation: fixed, navigation, compass, fixed
		activity.modeButton.performClick();
		assertEquals(1, activity.sensorMode);
		activity.modeButton.performClick();
		assertEquals(2, activity.sensorMode);
		activity.modeButton.performClick();
		assertEquals(0, activity.sensorMode);
		activity.weatherButton.performClick();
		idle(1);
		// The weather button switches the radar on, and a second press switches it off.
		assertTrue(activity.mapView.isShowingRadar());
		activity.weatherButton.performClick();
		idle(1);
		assertTrue(!activity.mapView.isShowingRadar());
		// the layer popup lists the offline and custom layers after the tile layers
		activity.layersButton.performClick();
		idle(1);
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		List<View> rows = new ArrayList<>();
		popup.getContentView().findViewsWithText((ArrayList<View>) rows, "Offline OSM Road", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(!rows.isEmpty());
		// The list is not cleared between the two searches, so the count covers both.
		popup.getContentView().findViewsWithText((ArrayList<View>) rows, activity.customLayerLabel, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(rows.size() >= 2);
		rows.clear();
		popup.getContentView().findViewsWithText((ArrayList<View>) rows, "OSM Terrain", View.FIND_VIEWS_WITH_TEXT);
		// The first row containing the label is tapped and becomes mapType.
		rows.get(0).performClick();
		idle(1);
		assertEquals("OSM Terrain", activity.mapType);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void savedWaypointsAreReadAtStartForTheHomeButtonAndTheMap() throws Exception {
		File folder = new File(activity.getFilesDir(), "WayPoints");
		// Both waypoints are written before the relaunch, so the new screen reads them while it
		// starts.
		new app.elevation.Waypoint("Home", "2026-11-02", "10:00:00", 11.5, 47.5, 600.0).save(new File(folder, "Home.wpt"));
		new app.elevation.Waypoint("Hut", "2026-11-02", "10:00:00", 11.6, 47.4, 1200.0).save(new File(folder, "Hut.wpt"));
		// the app starts again
		controller.pause().stop().destroy();
		drainCommands();
		start();
		activity.pager.setCurrentItem(2, false);
		idle(1);
		// No homeLocation is set in this run, so the position button centres on the Home waypoint
		// at 47.5 N, zoom 16.
		activity.positionButton.performClick();
		drawFrames();
		java.lang.reflect.Field lat = TileMapView.class.getDeclaredField("centerLat");
		lat.setAccessible(true);
		assertEquals(47.5, lat.getDouble(activity.mapView), 1e-3);
		assertEquals(16, activity.mapView.getZoom());
		// The overlay's private poiNames, read by reflection, must include the other waypoint.
		java.lang.reflect.Field names = gps.overlay.TrackOverlay.class.getDeclaredField("poiNames");
		names.setAccessible(true);
		assertTrue(((java.util.Collection<?>) names.get(activity.mapOverlay)).contains("Hut"));
	}

	@Test
	public void theTopDrawerItemShowsTheDial() {
		drawerItem("sTracks");
		// The dial takes the pager's place; its width is 45 % of the screen width, cut to an int.
		assertTrue(!activity.pager.isShown());
		assertTrue(activity.dialView.isShown());
		assertEquals((int) (activity.screenWidth * 0.45f), activity.dialView.getLayoutParams().width);
	}

	/** Opens the map's layer popup and taps the row with this label. */
	void layerItem(String label) {
		activity.layersButton.performClick();
		idle(1);
		List<View> rows = new ArrayList<>();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewsWithText((ArrayList<View>) rows, label, View.FIND_VIEWS_WITH_TEXT);
		// Taps the first row containing the label. "OSM Road" also matches "Offline OSM Road", but
		// the tile layers come first in the popup, so the tile layer is tapped.
		rows.get(0).performClick();
		idle(1);
	}

	/** Waits, with the UI thread running, until the offline dialog lists this zoom level; its row. */
	CheckBox offlineLevel(int zoom) throws InterruptedException {
		// Up to 10 s. Each round sleeps 100 ms for the counting thread, idles, then searches every
		// CustomDialogFragment with a dialog for "Zoom  N:" (two spaces); the first match is cast
		// to CheckBox.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			idle(1);
			List<View> rows = new ArrayList<>();
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (f instanceof CustomDialogFragment && ((CustomDialogFragment) f).getDialog() != null)
					((CustomDialogFragment) f).getDialog().getWindow().getDecorView()
						.findViewsWithText((ArrayList<View>) rows, "Zoom  " + zoom + ":", View.FIND_VIEWS_WITH_TEXT);
			if (!rows.isEmpty()) return (CheckBox) rows.get(0);
		}
		throw new AssertionError("zoom level " + zoom + " not listed");
	}

	static int missingTiles(CheckBox level) {
		// Drops everything up to the last ": " and parses the rest, so a label ending in ": 121"
		// gives 121. Text with no number there fails in parseInt.
		return Integer.parseInt(level.getText().toString().replaceAll(".*: ", "").trim());
	}

	@Test
	public void offlineLayerItemDownloadsTheCheckedZoomLevelsFromTheTileServer() throws Exception {
		// the tile server holds every zoom-15 and zoom-16 tile around 48 N 11 E
		File served = Files.createTempDirectory("served").toFile();
		double rad = Math.toRadians(48.0);
		for (int z = 15; z <= 16; z++) {
			// Web-mercator tile index: x = floor((lon + 180) / 360 × 2^z) and y = floor((1 −
			// ln(tan φ + sec φ) / π) / 2 × 2^z). At z 15, 48 N 11 E gives x = floor(191/360 ×
			// 32768) = 17385 and y = floor(0.3476 × 32768) = 11390.
			long cx = (long) Math.floor((11.0 + 180) / 360 * (1 << z));
			long cy = (long) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * (1 << z));
			// A square reaching 5 << (z − 15) tiles to each side: 11 × 11 = 121 tiles at z 15 and
			// 21 × 21 = 441 at z 16.
			for (long x = cx - (5 << (z - 15)); x <= cx + (5 << (z - 15)); x++)
				for (long y = cy - (5 << (z - 15)); y <= cy + (5 << (z - 15)); y++) {
					File tile = new File(served, "osm/" + z + "/" + x + "/" + y + ".png");
					tile.getParentFile().mkdirs();
					Files.write(tile.toPath(), new byte[] {1});
				}
		}
		// URL_PATTERNS is static and outlives this test, so a copy is taken here and restored in
		// finally.
		String[] patterns = TileMapView.URL_PATTERNS.clone();
		try (standin.MapTileServer server = new standin.MapTileServer(served)) {
			// The positional specifiers take arguments 2 to 4 in the served z/x/y layout; start(0)
			// returns the port the server chose.
			TileMapView.URL_PATTERNS[0] = "http://127.0.0.1:" + server.start(0) + "/osm/%2$d/%3$d/%4$d.png";
			activity.pager.setCurrentItem(2, false);
			idle(1);
			layerItem("OSM Road");
			// The view is placed over the served square at zoom 14 before the offline dialog
			// counts levels 15 and 16.
			activity.mapView.setCenter(48.0, 11.0);
			activity.mapView.setZoom(14);
			// the offline row names the map whose tiles it stores
			layerItem("Offline OSM Road");
			CheckBox level15 = offlineLevel(15), level16 = offlineLevel(16);
			int missing15 = missingTiles(level15), missing16 = missingTiles(level16);
			// Level 16 lacks more tiles than level 15 for the same area.
			assertTrue(missing15 > 0 && missing16 > missing15);
			level15.setChecked(true);
			level16.setChecked(true);
			lastDialog().getOkButton().performClick();
			// the download goes on while its progress dialog is open, then the dialog closes
			for (int i = 0; i < 300 && activity.downloadDialog.isProgressOpen(); i++) {
				Thread.sleep(100);
				idle(1);
			}
			assertTrue(!activity.downloadDialog.isProgressOpen());
			// One request per missing tile and none for tiles already stored, written under
			// maps/OSM Road by level.
			assertEquals(missing15 + missing16, server.getRequests().size());
			assertEquals(missing15, new File(activity.getFilesDir(), "maps/OSM Road/15").list().length);
			assertEquals(missing16, new File(activity.getFilesDir(), "maps/OSM Road/16").list().length);
			// counted again, both levels are complete
			layerItem("Offline OSM Road");
			assertEquals(0, missingTiles(offlineLevel(15)));
			assertEquals(0, missingTiles(offlineLevel(16)));
		} finally {
			System.arraycopy(patterns, 0, TileMapView.URL_PATTERNS, 0, patterns.length);
		}
	}

	@Test
	public void cancelOnTheOfflineDialogKeepsTheSettings() throws Exception {
		// Set directly; the point is that Cancel leaves both values as they are.
		activity.ascent_eps = 2.5f;
		activity.accuracy_filter = 20f;
		activity.pager.setCurrentItem(2, false);
		idle(1);
		layerItem("Offline OSM Road");
		offlineLevel(15).setChecked(true);
		lastDialog().getCancelButton().performClick();
		idle(1);
		assertEquals(2.5f, activity.ascent_eps, 0);
		assertEquals(20f, activity.accuracy_filter, 0);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void viewIntentWithAGpsFileLoadsTheTrackThatTheMapDraws() throws Exception {
		com.cyratia.FileProviderRoots.forget();
		// a GPS log as DataService writes it: name, GPS line, start, then one point every 10 s 50 m
		// north (time lon lat alt acc gps/srtm3/baro altitudes, distance, speed, pressure, hr, power, cadence, temperature)
		StringBuilder log = new StringBuilder("ride\ngps:enabled\n#start 0\n");
		// In that order: GPS 500, SRTM3 510 and barometer 520 m, distance i × 50 ending at 550,
		// speed 5, heart rate 190, power 200 and cadence 90.
		for (int i = 0; i < 12; i++)
			log.append(String.format(java.util.Locale.US, "%d 11.000000 %.6f 500.0 4.0 500.0 510.0 520.0 %d.00 5.00 0.0 190 200 90.0 0.0\n",
				time + i * 10000, 48.0 + i * 50 / 111195.0, i * 50));
		log.append("#stop 110000\n");
		File gps = new File(activity.getFilesDir(), "export/ride.gps");
		Files.write(gps.toPath(), log.toString().getBytes(StandardCharsets.UTF_8));
		android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(app, "com.cyratia.stracks", gps);
		// This VIEW carries no MIME type, unlike the GPX one.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, uri));
		// Polls for up to 10 s until 500 m are loaded, then idles three more seconds so the rest
		// of the track is applied.
		for (int i = 0; i < 100 && activity.trackDistance < 500; i++) {
			Thread.sleep(100);
			idle(1);
		}
		idle(3);
		// the content is copied into the app's tmp folder and loaded from there
		assertTrue(new File(activity.getFilesDir(), "tmp/ride.gps").exists());
		assertEquals(550.0, activity.trackDistance, 5.0);
		// each column lands in its own field; the heart-rate setting is the user's
		assertEquals(5.0, activity.currentSpeed, 0.01);
		assertEquals(510.0, activity.elevations[1], 0.01);
		assertEquals(520.0, activity.elevations[2], 0.01);
		assertEquals(200.0f, activity.power, 0.01f);
		assertEquals(90.0f, activity.cadence, 0.01f);
		assertEquals(190, activity.heartRateMax);
		assertEquals(180, activity.user_hrate_max);
		// the map shows the loaded track in the track colour
		activity.pager.setCurrentItem(2, false);
		drawFrames();
		android.graphics.Bitmap map = android.graphics.Bitmap.createBitmap(activity.mapView.getWidth(),
			activity.mapView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		activity.mapView.draw(new android.graphics.Canvas(map));
		int red = 0;
		// Counts exact Color.RED pixels only; more than 100 shows the track was drawn.
		for (int x = 0; x < map.getWidth(); x++)
			for (int y = 0; y < map.getHeight(); y++) if (map.getPixel(x, y) == android.graphics.Color.RED) red++;
		assertTrue("red pixels: " + red, red > 100);
	}

	/** Opens the settings list from the drawer and taps its row with this text. */
	CustomDialogFragment settingsRow(String name) {
		drawerItem(activity.drawerMenu.getItemLabel(6));
		// Finds the settings list in the dialog and compares each row's toString with the name.
		// With no match the loop runs past the end and throws.
		android.widget.ListView rows = (android.widget.ListView) SettingsTest.findList(lastDialog().getDialog().getWindow().getDecorView());
		int i = 0;
		while (!rows.getAdapter().getItem(i).toString().equals(name)) i++;
		// performItemClick acts as a tap on the row; the dialog it opens is returned.
		rows.performItemClick(rows, i, i);
		idle(1);
		return lastDialog();
	}

	/** The map's red and its black pixels once its animations are drawn: red the track, black the scale bar. */
	int[] mapPixels() {
		// Two rounds, sixty draws, let any running animation finish before the counted frame.
		drawFrames();
		drawFrames();
		android.graphics.Bitmap map = android.graphics.Bitmap.createBitmap(activity.mapView.getWidth(),
			activity.mapView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		activity.mapView.draw(new android.graphics.Canvas(map));
		int[] count = new int[2];
		for (int x = 0; x < map.getWidth(); x++)
			for (int y = 0; y < map.getHeight(); y++) {
				int c = map.getPixel(x, y);
				int r = android.graphics.Color.red(c), g = android.graphics.Color.green(c), b = android.graphics.Color.blue(c);
				// Ranges instead of exact colours, so anti-aliased shades of red and near-black
				// count too.
				if (r > 200 && g < 60 && b < 60) count[0]++;
				if (r < 40 && g < 40 && b < 40) count[1]++;
			}
		return count;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void mapSettingsHideTheTrackAndShowTheScaleAndTheElevationFilterTakesItsValue() throws Exception {
		CustomDialogFragment dlg = settingsRow(activity.menuItem3);
		((EditText) dlg.getDialog().findViewById(2131165353)).setText("4.00");
		// OK applies the typed value; the ascent tracker's private eps then holds 4.
		dlg.getOkButton().performClick();
		idle(1);
		java.lang.reflect.Field eps = stats.AscentTracker.class.getDeclaredField("eps");
		eps.setAccessible(true);
		assertEquals(4f, eps.getFloat(activity.ascentTracker), 0.001f);

		trackpoint(0, 0);
		click(R.id.button3);
		for (int i = 1; i <= 12; i++) trackpoint(i, 0);
		activity.pager.setCurrentItem(2, false);
		// Twelve recorded points, drawn in red on the map.
		int[] before = mapPixels();
		assertTrue(before[0] > 100);
		dlg = settingsRow(activity.menuItem7);
		View boxes = dlg.getDialog().getWindow().getDecorView();
		((CheckBox) SettingsTest.find(boxes, "  " + activity.tracksLabel)).setChecked(false);
		((CheckBox) SettingsTest.find(boxes, "  Calibration Points and Scale")).setChecked(true);
		dlg.getOkButton().performClick();
		idle(1);
		int[] after = mapPixels();
		// With the tracks box cleared no red remains, and the scale bar adds more than 50 dark
		// pixels.
		assertEquals(0, after[0]);
		assertTrue(after[1] > before[1] + 50);
	}

	File mapFolder() throws Exception {
		java.lang.reflect.Field folder = TileMapView.class.getDeclaredField("mapFolder");
		folder.setAccessible(true);
		return (File) folder.get(activity.mapView);
	}

	/** A phone with a removable card: Robolectric's context lists the primary files folder alone. */
	@org.robolectric.annotation.Implements(className = "android.app.ContextImpl")
	public static class CardContext extends org.robolectric.shadows.ShadowContextImpl {
		@org.robolectric.annotation.Implementation
		protected File[] getExternalFilesDirs(String type) {
			// Returns the real external files folder plus a second one beside it, so the screen
			// sees two storage folders as on a phone with a card.
			File own = getExternalFilesDir(type);
			return new File[] { own, new File(own.getParentFile(), "card/Android/data/com.cyratia.stracks/files") };
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = CardContext.class)
	public void mapSettingsSwitchTheRadarAndTheExternalMapsWhichARestartKeeps() throws Exception {
		// With the card shadow, the screen has an external maps folder from the start.
		assertNotNull(activity.externalMapsDir);
		// the ticked track box leaves the map folder alone
		View boxes = settingsRow(activity.menuItem7).getDialog().getWindow().getDecorView();
		assertTrue(((CheckBox) SettingsTest.find(boxes, "  " + activity.tracksLabel)).isChecked());
		((CheckBox) SettingsTest.find(boxes, "  " + activity.radarLabel)).setChecked(true);
		lastDialog().getOkButton().performClick();
		idle(1);
		assertTrue(activity.mapView.isShowingRadar());
		// Switching the radar leaves the map on the internal folder.
		assertEquals(activity.mapsDir, mapFolder());
		boxes = settingsRow(activity.menuItem7).getDialog().getWindow().getDecorView();
		CheckBox radar = (CheckBox) SettingsTest.find(boxes, "  " + activity.radarLabel);
		assertTrue(radar.isChecked());
		radar.setChecked(false);
		((CheckBox) SettingsTest.find(boxes, "  External Maps")).setChecked(true);
		lastDialog().getOkButton().performClick();
		idle(1);
		assertTrue(!activity.mapView.isShowingRadar());
		// External Maps moves the map folder to the card, and after the relaunch the new screen
		// uses it again.
		assertEquals(activity.externalMapsDir, mapFolder());
		controller.pause().stop().destroy();
		drainCommands();
		start();
		assertEquals(activity.externalMapsDir, mapFolder());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	@org.robolectric.annotation.Config(shadows = com.cyratia.activity.WayPointMapActivityTest.SearchGeocoder.class)
	public void placeSearchMarksTheFoundPlaceAndMovesTheMapThere() throws Exception {
		android.location.Address pass = new android.location.Address(java.util.Locale.US);
		pass.setLatitude(46.5286);
		pass.setLongitude(10.4527);
		// The geocoder shadow will return this one address and records the query it was given.
		com.cyratia.activity.WayPointMapActivityTest.SearchGeocoder.found = List.of(pass);
		activity.pager.setCurrentItem(2, false);
		idle(1);
		activity.searchButton.performClick();
		idle(1);
		// OK with the dialog's preset text, which the next assertion expects as the query.
		lastDialog().getOkButton().performClick();
		drawFrames();
		assertEquals("Stilfser Joch,Stilfs, Italy", com.cyratia.activity.WayPointMapActivityTest.SearchGeocoder.query);
		assertEquals(16, activity.mapView.getZoom());
		java.lang.reflect.Field lat = TileMapView.class.getDeclaredField("centerLat");
		lat.setAccessible(true);
		assertEquals(46.5286, lat.getDouble(activity.mapView), 1e-4);
		java.lang.reflect.Field names = gps.overlay.TrackOverlay.class.getDeclaredField("poiNames");
		names.setAccessible(true);
		// The found place is marked with the part of the query before the first comma.
		assertTrue(((java.util.Collection<?>) names.get(activity.mapOverlay)).contains("Stilfser Joch"));
	}

	@Test
	public void aTrackResumedFromTheTrackListIsReplayedIntoTheTrack() throws Exception {
		drawerItem("Tracks");
		org.robolectric.shadows.ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
		// A T line names the track; the distance column i × 50 ends at 550 and the 120 column
		// gives the heart rate.
		StringBuilder trk = new StringBuilder("Tride\n");
		for (int i = 0; i < 12; i++)
			trk.append(String.format(java.util.Locale.US, "%d %.7f 11.0000000 500.0 5.00 %d.0 0.0 120 0 0 -99\n",
				time + i * 10000, 48.0 + i * 50 / 111195.0, i * 50));
		File sent = new File(activity.getFilesDir(), "Tracks/Server/ride.trk");
		Files.write(sent.toPath(), trk.toString().getBytes(StandardCharsets.UTF_8));
		// extra_resume replays the file into a new track, which shows up as begin, start and stop
		// in the queue, and the screen ends on the map.
		shadowOf(activity).receiveResult(list.intent, android.app.Activity.RESULT_OK,
			new Intent().putExtra("extra_file_path", sent.getPath()).putExtra("extra_resume", 0));
		// The replay runs in the background; this polls for up to 5 s.
		for (int i = 0; i < 50 && activity.trackDistance < 500; i++) {
			Thread.sleep(100);
			idle(1);
		}
		assertEquals(550.0, activity.trackDistance, 5.0);
		assertEquals(120, activity.heartRate);
		List<String> cmds = drainCommands();
		assertTrue(cmds.toString(), cmds.containsAll(List.of("begin", "start", "stop")));
		// the map page shows the replayed track
		assertEquals(3, activity.currentPage);
	}

	@Test
	public void playbackFromTheTrackListStartsGpsServiceWithTheDialogValues() {
		drawerItem("Tracks");
		org.robolectric.shadows.ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
		String path = new File(activity.getFilesDir(), "Tracks/ride.trk").getPath();
		// the developer settings let this app mock locations
		shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
			.setMode(android.app.AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), app.getPackageName(),
				android.app.AppOpsManager.MODE_ALLOWED);
		// extra_play opens the playback dialog before any service is started.
		shadowOf(activity).receiveResult(list.intent, android.app.Activity.RESULT_OK,
			new Intent().putExtra("extra_file_path", path).putExtra("extra_play", 0));
		idle(1);
		CustomDialogFragment play = lastDialog();
		List<View> fields = new ArrayList<>();
		play.getDialog().getWindow().getDecorView().findViewsWithText((ArrayList<View>) fields, "1", View.FIND_VIEWS_WITH_TEXT);
		// Of the views whose text contains "1", the first EditText is the speed field, set to 4.
		fields.removeIf(v -> !(v instanceof EditText));
		((EditText) fields.get(0)).setText("4");
		play.getOkButton().performClick();
		idle(1);
		Intent started = null;
		// Keeps the last GpsService intent among all the started services.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (com.cyratia.service.GpsService.class.getName().equals(i.getComponent().getClassName())) started = i;
		assertNotNull(started);
		assertEquals("play", started.getStringExtra("cmd"));
		assertEquals(path, started.getStringExtra("file"));
		assertEquals(4.0f, started.getFloatExtra("speed", 0), 0);
		// Accuracy 5 and skip are the dialog's values left as shown.
		assertEquals(5.0f, started.getFloatExtra("accuracy", 0), 0);
		assertTrue(started.getBooleanExtra("skip", false));
	}

	/** A device message as DataService broadcasts it. */
	void deviceMessage(String device, String msg, String name, String value) {
		// Carries the same four extras the screen reads from the service's device messages.
		app.sendBroadcast(new Intent("STRACKS_UPDATE_DEVICE_MESSAGE").putExtra("device", device)
			.putExtra("msg", msg).putExtra("name", name).putExtra("val", value));
		idle(1);
	}

	/** The next service command with its parameters, as "cmd p1 p2"; null when none is left. */
	String nextCommandLine() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Absent parameters print as null, so "ant_start hrate null" has no second parameter,
		// while "bt_disconnect all " ends in an empty one.
		return intent == null ? null
			: intent.getStringExtra("cmd") + " " + intent.getStringExtra("param1") + " " + intent.getStringExtra("param2");
	}

	/** Taps the row with this label in the latest popup menu. */
	void popupRow(String label) {
		List<View> rows = new ArrayList<>();
		// Taps the first row whose text contains the label, as findViewsWithText matches
		// case-insensitive substrings.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewsWithText((ArrayList<View>) rows, label, View.FIND_VIEWS_WITH_TEXT);
		rows.get(0).performClick();
		idle(1);
	}

	@Test
	public void bluetoothPopupOpensTheSavedSensorWhoseScanConnectsThroughTheService() throws Exception {
		android.bluetooth.BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
		// An enabled adapter and a named remote device for the scan to report.
		shadowOf(adapter).setEnabled(true);
		android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice("C0:FF:EE:00:00:03");
		shadowOf(device).setName("HRM-Pro");
		// A saved connection, which the sensor panel lists by name and address.
		deviceMessage("bt_hrate", "connected", "Polar H10", "AA:BB:CC:DD:EE:FF");
		drainCommands();
		// featureEnabled is static, so it is set back to false in finally to keep later tests on
		// the notice path.
		sTracksRoot.featureEnabled = true;
		try {
			drawerItem(activity.drawerMenu.getItemLabel(14));
			StringBuilder rows = new StringBuilder();
			texts(shadowOf(app).getLatestPopupWindow().getContentView(), rows);
			// The popup shows exactly these four rows, in this order.
			assertEquals(activity.hrTitle + "\n" + activity.pwrTitle + "\n" + activity.cadTitle + "\n" + activity.ownDeviceLabel + "\n", rows.toString());
			popupRow(activity.hrTitle);
			View panel = lastDialog().getDialog().getWindow().getDecorView();
			assertNotNull(SensorScanDialogTest.find(panel, "Polar H10"));
			assertNotNull(SensorScanDialogTest.find(panel, "AA:BB:CC:DD:EE:FF"));
			SensorScanDialogTest.find(panel, "Scan").performClick();
			// The scan starts off the main thread; this waits up to 5 s (200 × 25 ms) for a
			// registered scan callback.
			for (int i = 0; i < 200 && shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(); i++) {
				Thread.sleep(25);
				idle(1);
			}
			// Delivers one scan result for the named device, at RSSI −60, to the first callback.
			shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onScanResult(1,
				new android.bluetooth.le.ScanResult(device, android.bluetooth.le.ScanRecord.parseFromBytes(new byte[] {0x02, 0x01, 0x06, 0x03, 0x03, 0x0d, 0x18}), -60, 0L));
			idle(1);
			TextView name = (TextView) SensorScanDialogTest.find(panel, "HRM-Pro");
			assertTrue(name.getCurrentTextColor() != android.graphics.Color.BLACK);
			((View) name.getParent()).performClick();
			idle(1);
			// Tapping the found device's row queues bt_connect with the hrt type and the device's
			// address.
			assertTrue(drainCommandLines().contains("bt_connect hrt C0:FF:EE:00:00:03"));
			// the service's messages reach the open panel
			deviceMessage("bt_hrate", "connected", "HRM-Pro", "C0:FF:EE:00:00:03");
			deviceMessage("bt_hrate", "available", "", "");
			deviceMessage("bt_hrate", "battery", "", "85");
			// Messages reach the panel while it is open: the new address and the battery, shown as
			// "Battery  85 %".
			assertNotNull(SensorScanDialogTest.find(panel, "C0:FF:EE:00:00:03"));
			assertNotNull(SensorScanDialogTest.find(panel, "Battery  85 %"));
			lastDialog().dismiss();
			idle(1);
			drawerItem(activity.drawerMenu.getItemLabel(14));
			popupRow(activity.ownDeviceLabel);
			// The own-device row disconnects all sensors and clears the saved address.
			assertTrue(drainCommandLines().contains("bt_disconnect all "));
			assertEquals("", activity.bt_hrate_connect_address);
		} finally {
			sTracksRoot.featureEnabled = false;
		}
	}

	List<String> drainCommandLines() {
		List<String> lines = new ArrayList<>();
		// Stops at the first empty queue, with each command written as "cmd p1 p2".
		for (String line; (line = nextCommandLine()) != null;) lines.add(line);
		return lines;
	}

	@Test
	public void antDialogScansConnectsAndDisconnectsASensorThroughTheService() {
		// Drawer item 13 opens the ANT+ dialog, whose view the screen keeps in antDialogView.
		drawerItem(activity.drawerMenu.getItemLabel(13));
		View ant = activity.antDialogView;
		android.widget.Button hr = ant.findViewById(2131165527);
		TextView status = ant.findViewById(2131165528);
		assertEquals("stopped", status.getText().toString());
		hr.performClick();
		// startService is recorded at once, so no idle is needed before reading the command.
		assertEquals("ant_start hrate null", nextCommandLine());
		deviceMessage("ant_hrate", "scanning", "", "");
		assertEquals("scanning ...", status.getText().toString());
		deviceMessage("ant_hrate", "device", "HRM 4711", "");
		// After a device message the button offers to connect to it.
		assertEquals("connect", hr.getText().toString());
		hr.performClick();
		assertEquals("ant_connect hrate HRM 4711", nextCommandLine());
		deviceMessage("ant_hrate", "connected", "HRM 4711", "TRACKING");
		// The connected message puts the device name in the status line and into the preferences.
		assertEquals("Device ID HRM 4711", status.getText().toString());
		assertEquals("HRM 4711", app.getSharedPreferences("sTracksPrefsFile", 0).getString("ant_hrate_connect_name", ""));
		drainCommands();
		// A third click disconnects and clears the stored name to an empty string, so the "?"
		// default is not returned.
		hr.performClick();
		List<String> lines = drainCommandLines();
		assertTrue(lines.toString(), lines.contains("ant_disconnect hrate HRM 4711"));
		assertEquals("", app.getSharedPreferences("sTracksPrefsFile", 0).getString("ant_hrate_connect_name", "?"));
		// Reset asks first, then restarts the scans
		CustomDialogFragment dialog = lastDialog();
		// Reset opens a confirmation first.
		List<View> reset = new ArrayList<>();
		dialog.getDialog().getWindow().getDecorView().findViewsWithText((ArrayList<View>) reset, "Reset", View.FIND_VIEWS_WITH_TEXT);
		reset.get(0).performClick();
		idle(1);
		assertTrue(dialogText(lastDialog()).contains("Restart Scanning"));
		// OK queues ant_restart with an empty first parameter and no second one.
		lastDialog().getOkButton().performClick();
		idle(1);
		assertEquals("ant_restart  null", nextCommandLine());
		// once the service finds no ANT+ adapter, the item says so
		deviceMessage("ant_hrate", "stopped", "", "ADAPTER_NOT_DETECTED");
		drawerItem(activity.drawerMenu.getItemLabel(13));
		assertTrue(dialogText(lastDialog()).contains("ANT+ not available"));
	}
}
