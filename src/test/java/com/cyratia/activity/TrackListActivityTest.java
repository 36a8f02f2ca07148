/*
 * Drives the track list screen under Robolectric, using track files built in the app's files
 * folder. Each test writes tracks with track(), starts the screen through intent() and start(),
 * then taps rows, menu items and buttons with the helpers. It then checks the files, preferences,
 * toasts and result intents that follow. Listing and file work run off the main thread, so
 * waitUntil and the helpers idle the main looper before they read views or fragments. The static
 * full-version flags of sTracksRoot are shared by all tests, and freeState resets them after each
 * one.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksRoot;
import com.cyratia.widgets.IntegerPicker;
import dalvofen.FileStore;
import dalvofen.FitWriter;
import dalvofen.TrackReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The track list, started as the main screen starts it (extra_track_folder and the rest), on
 * track files written with FileStore; each test drives one job through the screen's rows, menus,
 * dialogs and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackListActivityTest {

	/**
	 * Rebuilt for each test under the app's files folder; Trash sits inside Tracks.
	 */
	File root, tracks, trash, courses;
	ActivityController<TrackListActivity> controller;

	@Before
	public void folders() throws Exception {
		// under the app's files folder, which the FileProvider of the share path serves
		root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sTracks");
		tracks = new File(root, "Tracks");
		trash = new File(tracks, "Trash");
		courses = new File(root, "Courses");
		// mkdirs also creates the parents, so this makes every folder the screen and its exports
		// expect.
		for (String d : new String[] { "Tracks/Trash", "Courses", "tmp", "log", "export" }) new File(root, d).mkdirs();
	}

	@After
	public void freeState() {
		// Static flags outlive a test, so both are reset to the free state here.
		sTracksRoot.fullVersion = false;
		sTracksRoot.cb = false;
	}

	/** A track of km kilometres, minutes long, with ascent metres, written by FileStore; its info line by TrackReader. */
	static File track(File dir, String name, double km, int minutes, double ascent) {
		// Eleven points (i from 0 to 10) make ten steps, so the last point lands exactly on the
		// totals. Each time step is minutes*6000 ms, giving minutes*60000 ms in all, and the
		// distance and ascent arguments reach km*1000 m and ascent m at i = 10. Example: km 12.3,
		// minutes 62 and ascent 150 end at 12300 m, 62 minutes and 150 m.
		File f = new File(dir, name + ".trk");
		FileStore store = new FileStore(f);
		store.writeHeader(name, "Robolectric", null);
		long t0 = 1764583200000L;
		for (int i = 0; i <= 10; i++) {
			Location l = new Location("gps");
			// The latitude also moves in ten equal steps of km/1000 degrees.
			l.setLatitude(47.3 + i * km / 1000);
			l.setLongitude(8.5);
			store.addPoint(t0 + i * minutes * 6000L, l, 400 + i * ascent / 10, 5, i * km * 100, i * ascent / 10, 120, 80, 200, 18);
		}
		store.close();
		// The info line that the list shows is written here by TrackReader, not by FileStore.
		new TrackReader(f).process();
		return f;
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The condition has 15 seconds before the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Before each check, runs the tasks posted to the main looper, including those posted
			// by background work.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives background threads time between checks.
			Thread.sleep(20);
		}
	}

	/**
	 * Passing the Courses folder instead of Tracks switches the screen to courses mode, as the
	 * first test shows.
	 */
	Intent intent(File folder) {
		return new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class)
				.putExtra("extra_track_folder", folder.getPath())
				.putExtra("extra_server_host", "127.0.0.1")
				.putExtra("extra_server_port", 9667)
				.putExtra("extra_language", "English")
				.putExtra("extra_unit_system", 0)
				.putExtra("extra_dialog_style", 2)
				.putExtra("extra_current_track", "")
				.putExtra("extra_selected_track", "");
	}

	/** Starts the screen and waits for the first listing (the title line shows the sums). */
	TrackListActivity start(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(TrackListActivity.class, intent).setup();
		final TrackListActivity a = controller.get();
		// The title line fills once the first listing is shown, so it serves as the readiness
		// signal.
		waitUntil(() -> a.firstLaunch && a.topBar.getText().length() > 0);
		return a;
	}

	/** The newest dialog other than a progress dialog. */
	static CustomDialogFragment dialog(TrackListActivity a) {
		CustomDialogFragment d = top(a);
		assertNotNull("no dialog", d);
		return d;
	}

	static CustomDialogFragment top(TrackListActivity a) {
		// Lets pending fragment transactions commit before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> list = a.getSupportFragmentManager().getFragments();
		// Walks back from the end of the list, where the newest fragment is, and skips progress
		// dialogs; any other fragment is cast, so one of another type would throw.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!(list.get(i) instanceof ProgressDialog)) return (CustomDialogFragment) list.get(i);
		}
		return null;
	}

	static boolean importDialogShown(TrackListActivity a) {
		CustomDialogFragment d = top(a);
		// An import shows the edit dialog with its OK button relabelled, which tells it apart from
		// an ordinary edit.
		return d != null && d.getOkButton() != null && a.importLabel.equals(d.getOkButton().getText().toString());
	}

	/** Taps row, then the menu item. */
	static CustomDialogFragment menu(TrackListActivity a, int row, int item) {
		// row and item are positions in the track list and in the row's list dialog.
		a.trackList.performItemClick(null, row, 0);
		dialog(a).getListView().performItemClick(null, item, 0);
		return dialog(a);
	}

	static void ok(CustomDialogFragment d) {
		d.getOkButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Sends a down and up pair 50 ms apart at (1,1), then idles the looper so the work the
		// handler posts runs.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Used to read the header line of a copied course.
	 */
	static String firstLine(File f) throws Exception {
		BufferedReader r = new BufferedReader(new FileReader(f));
		String line = r.readLine();
		r.close();
		return line;
	}

	@Test
	public void listsTracksNewestFirstWithInfoAndSumsAndCapsTheFreeList() throws Exception {
		// Names sort by their date-time text, so the newest-first order is the reverse of name
		// order.
		track(tracks, "2026-11-02-08-30", 12.3, 62, 150);
		track(tracks, "2026-11-05-17-45", 30, 90, 420);
		track(tracks, "2026-10-28-07-00", 5, 20, 10);
		TrackListActivity a = start(intent(tracks));

		assertEquals(3, a.trackList.getCount());
		assertEquals("2026-11-05-17-45.trk", ((File) a.trackList.getItemAtPosition(0)).getName());
		assertEquals("2026-10-28-07-00.trk", ((File) a.trackList.getItemAtPosition(2)).getName());
		// 12.3 km in 62 min with 150 m ascent
		assertEquals("2026-11-02 08:30  12.3 km  1:02 h   150 m  11.9 km/h", a.checkedList.get(1));
		// Sums: 12.3 + 30 + 5 = 47.3 km, shown as 47, and 150 + 420 + 10 = 580 m of ascent.
		assertEquals("3 Tracks      47 km      580 ↑m", a.topBar.getText().toString());

		// courses: a folder named Courses lists by name
		track(courses, "Lake", 20, 60, 100);
		track(courses, "Alps", 50, 180, 1500);
		TrackListActivity c = start(intent(courses));
		assertTrue(c.coursesMode);
		// Courses sort by name, so Alps comes before Lake; each line starts with the name padded
		// to 16 characters, then the distance.
		assertTrue((String) c.checkedList.get(0), ((String) c.checkedList.get(0)).startsWith(String.format("%-16s %5.1f km", "Alps", 50.0)));
		assertEquals("2  Courses", c.topBar.getText().toString());

		// the free state lists ten tracks with a toast; the paid state lists all eleven
		for (int i = 10; i < 18; i++) track(tracks, "2026-11-" + i + "-10-00", 1, 10, 0);
		// The three earlier tracks and eight new ones make eleven, and the free state lists only
		// ten.
		TrackListActivity capped = start(intent(tracks));
		assertEquals(10, capped.trackList.getCount());
		// The toast comes after the listing, so the test waits for it.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Max Track Number: 10", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// The flag is read when a screen starts, so the fresh start below lists all eleven.
		sTracksRoot.cb = true;
		assertEquals(11, start(intent(tracks)).trackList.getCount());
	}

	@Test
	public void tabsSwitchBetweenLocalAndTrash() throws Exception {
		track(tracks, "2026-11-02-08-30", 10, 60, 100);
		track(trash, "2026-09-01-09-00", 3, 20, 0);
		track(trash, "2026-09-02-09-00", 4, 20, 0);
		TrackListActivity a = start(intent(tracks));
		// Button 0 is the Local tab and button 3 the Trash tab.
		TextView local = a.findViewById(R.id.toolbar_button_0), trashTab = a.findViewById(R.id.toolbar_button_3);
		assertEquals("Local", local.getText().toString());

		touch(trashTab);
		// Switching tabs relists off the main thread, so the test waits for the count.
		waitUntil(() -> a.trackList.getCount() == 2);
		assertEquals(a.trashDir, a.currentDir);
		assertEquals("2026-09-02-09-00.trk", ((File) a.trackList.getItemAtPosition(0)).getName());
		// In the trash the sync button is hidden and the back button becomes Empty Trash.
		assertEquals(View.GONE, a.findViewById(R.id.menu_sync).getVisibility());
		assertEquals(a.emptyTrashTitle, ((TextView) a.findViewById(R.id.menu_back)).getText().toString());

		touch(local);
		waitUntil(() -> a.trackList.getCount() == 1 && a.currentDir == a.trackDir);
		assertEquals(a.filterLabel, ((TextView) a.findViewById(R.id.menu_filter)).getText().toString());
	}

	@Test
	public void rowMenuShowsDetailsEditsExportsLoadsAndDeletes() throws Exception {
		com.cyratia.FileProviderRoots.forget();
		File trk = track(tracks, "2026-11-02-08-30", 12.3, 62, 150);
		TrackListActivity a = start(intent(tracks));

		// Details: the summary of the info line
		CustomDialogFragment details = menu(a, 0, 3);
		final TextView text = details.getDialog().findViewById(R.id.details_text);
		// The details text is filled in later, so the test waits for its points line.
		waitUntil(() -> text.getText().toString().contains("Punkte:"));
		assertTrue(text.getText().toString(), text.getText().toString().contains("Distanz:  12.30 km\nAufstieg: 150 m\n"));
		ok(details);

		// Edit: name, description and labels into the header, label history into the prefs
		CustomDialogFragment edit = menu(a, 0, 4);
		View v = edit.getDialog().getWindow().getDecorView();
		((EditText) v.findViewById(R.id.name_edit)).setText("Morning");
		((EditText) v.findViewById(R.id.description_edit)).setText("along the lake");
		((EditText) v.findViewById(R.id.label1_edit)).setText("Bike");
		((EditText) v.findViewById(R.id.label2_edit)).setText("Alps");
		ok(edit);
		TrackReader r = new TrackReader(trk);
		// The header stores name and description joined by a colon, and the labels joined by @.
		assertEquals("Morning:along the lake", r.getDescription());
		assertEquals("Bike@Alps", r.getLabels());
		// 12.3 km is stored as dist=12300.0 metres, and the edit leaves it unchanged.
		assertTrue(r.getInfo(), r.getInfo().contains("ascent=150.0;dist=12300.0;"));
		assertEquals("Bike", a.getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).getString("track_labels1", null));
		// a.prefs reads the same preferences file as the line above.
		assertEquals("Alps", a.prefs.getString("track_labels2", null));

		// The label history keeps whole labels: a label that begins another one goes in front of
		// it, and the label list's long press removes it alone.
		a.trackLabels1 = "Run@Bikes";
		edit = menu(a, 0, 4);
		((EditText) edit.getDialog().findViewById(R.id.label1_edit)).setText("Bike");
		ok(edit);
		assertEquals("Bike@Run@Bikes", a.prefs.getString("track_labels1", null));
		edit = menu(a, 0, 4);
		edit.getDialog().findViewById(R.id.label1_button).performClick();
		CustomDialogFragment labels = dialog(a);
		// A long press on position 0, the newest label Bike, followed by OK on the confirmation,
		// leaves Run@Bikes.
		labels.getListView().getOnItemLongClickListener().onItemLongClick(labels.getListView(), null, 0, 0);
		ok(dialog(a));
		assertEquals("Run@Bikes", a.prefs.getString("track_labels1", null));
		// Closes the edit dialog without saving.
		edit.dismiss();

		// Export is gated: the free state only tells so
		menu(a, 0, 5);
		assertNotNull(findByText(dialog(a), a.fullVersionMessage));
		sTracksRoot.fullVersion = true;
		CustomDialogFragment export = menu(a, 0, 5);
		ok(export); // share, FIT
		File fit = new File(root, "export/2026-11-02-08-30.fit");
		// The FIT file is written off the main thread, and then a chooser starts.
		waitUntil(() -> fit.length() > 0 && shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		// Takes the chooser off the queue, so the next wait sees only the save request.
		shadowOf(a).getNextStartedActivityForResult(); // the chooser, started without a result
		export = menu(a, 0, 5);
		((android.widget.RadioGroup) ((View) export.getDialog().findViewById(8002).getParent())).check(8002);
		((android.widget.RadioGroup) ((View) export.getDialog().findViewById(9002).getParent())).check(9002);
		ok(export); // store, GPX
		File gpx = new File(root, "export/2026-11-02-08-30.gpx");
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		org.robolectric.shadows.ShadowActivity.IntentForResult save = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
		// The create-document request uses request code 2.
		assertEquals(2, save.requestCode);
		assertTrue(new String(Files.readAllBytes(gpx.toPath())).contains("<trkpt"));
		File chosen = new File(root, "chosen.gpx"); // the document the user picks
		// Hands back a file URI as the picked document; the screen copies the exported GPX there,
		// so the two lengths match.
		shadowOf(a).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(chosen)));
		assertEquals(gpx.length(), chosen.length());

		// Delete moves it to Trash
		ok(menu(a, 0, 6));
		assertTrue(new File(trash, trk.getName()).isFile());
		assertFalse(trk.exists());
		waitUntil(() -> a.trackList.getCount() == 0);

		// Load Course copies into Courses with the new title line and returns the path
		trk = track(tracks, "2026-11-03-08-30", 8, 30, 50);
		// Starts a fresh screen, because the first one now lists nothing.
		TrackListActivity b = start(intent(tracks));
		CustomDialogFragment load = menu(b, 0, 1);
		((CheckBox) findByText(load, "  " + b.reverseLabel)).setChecked(true);
		ok(load);
		File course = new File(courses, "Course-1.trk");
		// The copy's first line carries the new name, prefixed with T.
		assertEquals("TCourse-1", firstLine(course));
		// All 11 points that track() writes are kept.
		assertEquals(11, new TrackReader(course).getPointCount());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(course.getAbsolutePath(), shadowOf(b).getResultIntent().getStringExtra("extra_file_path"));
		assertEquals(2, shadowOf(b).getResultIntent().getIntExtra("extra_course", 0));

		// Load Track returns the path with extra_resume 0
		TrackListActivity c = start(intent(tracks));
		ok(menu(c, 0, 2));
		assertTrue(c.isFinishing());
		assertEquals(trk.getAbsolutePath(), shadowOf(c).getResultIntent().getStringExtra("extra_file_path"));
		assertEquals(0, shadowOf(c).getResultIntent().getIntExtra("extra_resume", -1));
	}

	/** The view in the dialog that shows this text. */
	static View findByText(CustomDialogFragment d, String text) {
		// Walks the dialog's whole view tree depth-first. Returns the first TextView whose text
		// equals the string exactly (buttons and check boxes count, as they are TextViews), or
		// null.
		java.util.ArrayList<View> views = new java.util.ArrayList<>();
		collect(d.getDialog().getWindow().getDecorView(), views);
		for (View v : views) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		}
		return null;
	}

	static void collect(View v, java.util.ArrayList<View> out) {
		out.add(v);
		if (v instanceof android.view.ViewGroup) {
			// Each parent is added before its children, so outer views are checked first.
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
		}
	}

	@Test
	public void trashRestoresDeletesEmptiesAndRestoresAll() throws Exception {
		track(tracks, "2026-11-02-08-30", 10, 60, 100);
		// Four trash tracks, 09-01 to 09-04, of 1 to 4 km.
		for (int i = 1; i <= 4; i++) track(trash, "2026-09-0" + i + "-09-00", i, 20, 0);
		TrackListActivity a = start(intent(tracks));
		touch(a.findViewById(R.id.toolbar_button_3));
		waitUntil(() -> a.trackList.getCount() == 4);

		ok(menu(a, 0, 1)); // Restore Track: 09-04
		waitUntil(() -> a.trackList.getCount() == 3);
		assertTrue(new File(tracks, "2026-09-04-09-00.trk").isFile());
		ok(menu(a, 0, 2)); // Delete Permanently: 09-03
		waitUntil(() -> a.trackList.getCount() == 2);
		assertFalse(new File(trash, "2026-09-03-09-00.trk").exists());

		// Restore All sits in the trash folder's own menu, which the sync button opens in the trash
		touch(a.findViewById(R.id.menu_sync));
		// Position 0 of that menu is Restore All.
		dialog(a).getListView().performItemClick(null, 0, 0);
		ok(dialog(a));
		waitUntil(() -> a.trackList.getCount() == 0);
		assertTrue(new File(tracks, "2026-09-01-09-00.trk").isFile());
		assertTrue(new File(tracks, "2026-09-02-09-00.trk").isFile());

		// Empty Trash (the back button in the trash) deletes for good
		new File(tracks, "2026-09-01-09-00.trk").renameTo(new File(trash, "2026-09-01-09-00.trk"));
		touch(a.findViewById(R.id.menu_back));
		ok(dialog(a));
		assertEquals(0, trash.listFiles().length);
	}

	@Test
	public void filterMovesShortTracksToTrashAndDeletesThemThere() throws Exception {
		track(tracks, "2026-11-01-08-00", 2, 20, 0);
		track(tracks, "2026-11-02-08-00", 3, 20, 0);
		track(tracks, "2026-11-03-08-00", 8, 40, 0);
		TrackListActivity a = start(intent(tracks));

		touch(a.findViewById(R.id.menu_filter));
		CustomDialogFragment filter = dialog(a);
		View v = filter.getDialog().getWindow().getDecorView();
		IntegerPicker distance = v.findViewById(R.id.picker_limit_distance);
		// The distance limit defaults to 5 km, and its remove box is checked.
		assertEquals(5, distance.getValue());
		assertTrue(((CheckBox) v.findViewById(R.id.remove_size)).isChecked()); // the box in the distance row
		ok(filter);
		// two tracks shorter than 5 km: both in one confirmation, moved together
		assertNotNull(findByText(dialog(a), "Delete  (2 Tracks)"));
		ok(dialog(a));
		// Waits for the relisting to finish.
		waitUntil(() -> a.trackList.getCount() == 1 && a.firstLaunch);
		assertEquals(2, trash.listFiles().length);

		// in the trash the same filter deletes permanently
		touch(a.findViewById(R.id.toolbar_button_3));
		waitUntil(() -> a.trackList.getCount() == 2);
		touch(a.findViewById(R.id.menu_filter));
		filter = dialog(a);
		v = filter.getDialog().getWindow().getDecorView();
		((IntegerPicker) v.findViewById(R.id.picker_limit_distance)).setValue(3);
		ok(filter);
		ok(dialog(a)); // one track shorter than 3 km
		assertEquals(1, trash.listFiles().length);
		assertTrue(new File(trash, "2026-11-02-08-00.trk").isFile());
	}

	@Test
	public void importsGpxAndFitThenImportKeepsAndCancelRemoves() throws Exception {
		// The file name supplies the suggested track name.
		File gpx = new File(root, "2026-11-30-09-15.gpx");
		FileWriter w = new FileWriter(gpx);
		w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"t\"><trk><name>Morning</name><trkseg>\n");
		for (int i = 0; i < 20; i++) {
			// 20 points, one per minute, each 5 m higher; the US locale keeps a dot as the decimal
			// sign.
			w.write(String.format(java.util.Locale.US, "<trkpt lat=\"%.5f\" lon=\"8.50000\"><ele>%d</ele><time>2026-11-30T09:%02d:00Z</time></trkpt>\n", 47.3 + i * 0.001, 400 + i * 5, 15 + i));
		}
		w.write("</trkseg></trk></gpx>\n");
		w.close();
		TrackListActivity a = start(intent(tracks).putExtra("extra_import_path", gpx.getPath()));
		waitUntil(() -> importDialogShown(a));
		CustomDialogFragment edit = dialog(a);
		assertEquals("2026-11-30-09-15", ((EditText) edit.getDialog().findViewById(R.id.name_edit)).getText().toString());
		ok(edit);
		File kept = new File(tracks, "2026-11-30-09-15.trk");
		assertTrue(kept.isFile());
		assertEquals(20, new TrackReader(kept).getPointCount());
		// A GPX import does not use the FIT temp file.
		assertFalse(new File(root, "tmp/fit_import.trk").exists());

		// a FIT file, and Cancel removes the imported track
		File fit = new File(root, "2026-11-29-10-00.fit");
		FitWriter fw = new FitWriter(fit);
		fw.open("2026-11-29-10-00");
		for (int i = 0; i < 20; i++) {
			// One record per minute (60000 ms steps), with a latitude step of 0.001.
			fw.addRecord(1764410400000L + i * 60000, 8.5, 47.3 + i * 0.001, 400 + i, (float) (i * 111.0), 5, 0, 120, 200, 80, 18);
		}
		fw.endLap();
		fw.endSession();
		fw.close();
		TrackListActivity b = start(intent(tracks).putExtra("extra_import_path", fit.getPath()));
		waitUntil(() -> importDialogShown(b));
		File tmp = new File(root, "tmp/fit_import.trk");
		// A FIT import is parsed into the temp track before the dialog shows.
		assertEquals(20, new TrackReader(tmp).getPointCount());
		dialog(b).getCancelButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tmp.exists());
		// Only the GPX import from the first part remains.
		assertEquals(1, tracks.listFiles((d, n) -> n.endsWith(".trk")).length);
	}

	@Test
	public void loginRequiredReturnsExtraLoginOnlyInTheFullVersion() throws Exception {
		track(tracks, "2026-11-02-08-30", 10, 60, 100);
		sTracksRoot.fullVersion = true;
		// Strava: the upload's Strava box without a token asks for the Strava login
		TrackListActivity b = start(intent(tracks));
		// Upload with its service box checked and no token stored leads to a login question.
		ok(menu(b, 0, 0)); // Upload, Strava box checked
		ok(dialog(b)); // Login now
		assertTrue(b.isFinishing());
		// The two logins return different extra_login values: 2 here, and 1 for the server button
		// below.
		assertEquals(2, shadowOf(b).getResultIntent().getIntExtra("extra_login", 0));

		sTracksRoot.fullVersion = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("user", "rider").putString("password", "").commit();
		TrackListActivity a = start(intent(tracks));
		TextView server = a.findViewById(R.id.toolbar_button_1);
		assertEquals(View.VISIBLE, server.getVisibility());

		// free state: the login dialog only confirms
		touch(server);
		CustomDialogFragment login = dialog(a);
		// In the free state the login dialog has a single button, labelled OK, which only closes
		// it.
		assertNull(login.getOkButton());
		assertEquals(a.okLabel, login.getCancelButton().getText().toString());
		login.getCancelButton().performClick();
		assertFalse(a.isFinishing());

		sTracksRoot.fullVersion = true;
		touch(server);
		ok(dialog(a)); // Login now
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("extra_login", 0));
	}
}
