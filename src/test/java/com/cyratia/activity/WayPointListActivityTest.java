/*
 * Drives the waypoint list screen under Robolectric, with waypoint files saved by Waypoint and a
 * local AccountServer for uploads and downloads. Each test starts the screen with start(), which
 * passes the server's port and a user name. It then opens a row's context menu through menu() or
 * choose() and confirms dialogs with ok(). Network and geocoder work run on other threads, so
 * waitUntil idles the main looper between checks. The server is created before each test and
 * stopped after it.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import app.elevation.Waypoint;
import com.cyratia.stracks.R;
import server.AccountServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The waypoint list, started as the main screen starts it (extra_file_path and the account
 * extras), on waypoint files written with Waypoint; each test drives one job through the rows'
 * context menu, the dialogs and the toolbar, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class WayPointListActivityTest {

	File root, waypoints;
	AccountServer server;
	org.robolectric.android.controller.ActivityController<WayPointListActivity> controller;

	@Before
	public void folders() throws Exception {
		// Same layout the screen expects: WayPoints and tmp under sTracks in the app's files
		// folder.
		root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sTracks");
		waypoints = new File(root, "WayPoints");
		waypoints.mkdirs();
		new File(root, "tmp").mkdirs();
		// The server keeps its data under the cache folder; the one account added here is the one
		// start() logs in with.
		server = new AccountServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server"), 0, 0, 0);
		server.addUser("anna", "secret", "anna@example.org");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static File waypoint(File dir, String name, double lon, double lat, double alt) {
		File f = new File(dir, name + ".wpt");
		new Waypoint(name, "2026-11-02", "10:00:00", lon, lat, alt).save(f);
		return f;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * An empty user leaves the screen without an account, which hides the server actions.
	 */
	WayPointListActivity start(String user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayPointListActivity.class)
				.putExtra("extra_server_host", "127.0.0.1")
				.putExtra("extra_server_port", server.accountPort())
				.putExtra("extra_file_path", waypoints.getPath())
				.putExtra("extra_user_name", user)
				.putExtra("extra_password", "secret")
				.putExtra("extra_language", "English")
				.putExtra("extra_dialog_style", 2);
		controller = Robolectric.buildActivity(WayPointListActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	/** Taps the row (which opens its context menu) and returns the menu's titles. */
	static List<String> menu(WayPointListActivity a, int row) {
		idle();
		// getChildAt counts from the first visible row, so the position is shifted by it; a row
		// that isn't laid out fails the assertion.
		View child = a.waypointList.getChildAt(row - a.waypointList.getFirstVisiblePosition());
		assertNotNull("row not laid out", child);
		// The tap opens the row's context menu, shown as an AlertDialog whose list items are
		// MenuItems.
		a.waypointList.performItemClick(child, row, row);
		idle();
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		String[] titles = new String[items.getCount()];
		for (int i = 0; i < titles.length; i++) titles[i] = ((MenuItem) items.getItem(i)).getTitle().toString();
		return Arrays.asList(titles);
	}

	static void choose(WayPointListActivity a, int row, String title) {
		// Picks by title, since the menu's items change with the file type and the account.
		int index = menu(a, row).indexOf(title);
		assertTrue(title + " not in the menu", index >= 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(index);
		idle();
	}

	/** The newest dialog other than a progress dialog. */
	static CustomDialogFragment dialog(WayPointListActivity a) {
		idle();
		List<Fragment> list = a.getSupportFragmentManager().getFragments();
		// The newest fragment is last; progress dialogs are skipped, and any other fragment is
		// cast.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!(list.get(i) instanceof ProgressDialog)) return (CustomDialogFragment) list.get(i);
		}
		return null;
	}

	static void ok(WayPointListActivity a) {
		CustomDialogFragment d = dialog(a);
		assertNotNull("no dialog", d);
		// Throws a NullPointerException if the dialog has no OK button.
		d.getOkButton().performClick();
		idle();
	}

	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static String name(WayPointListActivity a, int row) {
		return ((File) a.waypointList.getItemAtPosition(row)).getName();
	}

	@Test
	public void listsTheWaypointFilesAndOpensAPhoto() throws Exception {
		com.cyratia.FileProviderRoots.forget();
		waypoint(waypoints, "Lake Hut", 8.5, 47.3, 420);
		waypoint(waypoints, "Home", 8.6, 47.4, 500);
		Files.write(new File(waypoints, "Summit.jpg").toPath(), new byte[] { 1, 2, 3 });
		WayPointListActivity a = start("anna");

		// Photos are listed along with the waypoints, giving three rows here.
		assertEquals(3, a.waypointList.getCount());
		assertEquals(" 3  Waypoints", a.headerView.getText().toString());
		TextView row = (TextView) ((android.view.ViewGroup) a.waypointList.getChildAt(0)).getChildAt(1);
		// The row's second child shows the file name without .wpt.
		assertEquals(name(a, 0).replace(".wpt", ""), row.getText().toString());

		// The listing order isn't asserted, so the photo's row is looked up.
		int photo = name(a, 0).endsWith(".jpg") ? 0 : name(a, 1).endsWith(".jpg") ? 1 : 2;
		assertEquals(Arrays.asList("Delete", "Open"), menu(a, photo));
		choose(a, photo, "Open");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpg", view.getType());
		// the viewer gets the photo through the app's file provider, with leave to read it
		assertEquals("content", view.getData().getScheme());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading the content URI back through the resolver yields the same three bytes.
		assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, a.getContentResolver().openInputStream(view.getData()).readAllBytes()));
	}

	/**
	 * Robolectric's Geocoder shadow keeps its answer per instance, and the screen makes its own
	 * Geocoder on the lookup thread: this shadow gives every instance the test's answer.
	 */
	@Implements(Geocoder.class)
	public static class AddressBook {
		/**
		 * Static, so the answer reaches the Geocoder the screen creates on its own thread.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	@Test
	@Config(shadows = AddressBook.class)
	public void editRefusesAZeroAltitudeThenSavesNameAndPositionAndShowsTheAddress() throws Exception {
		File hut = waypoint(waypoints, "Lake Hut", 8.5, 47.25, 420);
		Address address = new Address(Locale.GERMANY);
		address.setAddressLine(0, "Seestrasse 1, 8002 Zürich");
		// Set before start, so the first lookup already gets it.
		AddressBook.addresses = Arrays.asList(address);
		WayPointListActivity a = start("anna");

		choose(a, 0, "Edit");
		final View info = dialog(a).getDialog().findViewById(R.id.wp_address).getRootView();
		// The address arrives from the lookup thread, so the test waits for it.
		waitUntil(() -> ((TextView) info.findViewById(R.id.wp_address)).getText().length() > 0);
		// The comma-separated parts of the address line show on separate lines.
		assertEquals("Seestrasse 1\n8002 Zürich", ((TextView) info.findViewById(R.id.wp_address)).getText().toString());
		EditText name = info.findViewById(R.id.edit_wp_name);
		assertEquals("Lake Hut", name.getText().toString());
		// The latitude is shown with six decimals: 47.25 becomes 47.250000.
		assertEquals("47.250000", ((EditText) info.findViewById(R.id.edit_wp_latitude)).getText().toString());

		// an altitude of zero is refused with a toast; the dialog stays and the file is untouched
		String before = new String(Files.readAllBytes(hut.toPath()));
		((EditText) info.findViewById(R.id.edit_wp_altitude)).setText("0");
		ok(a);
		assertEquals("Bitte eine Höhe angeben.", ShadowToast.getTextOfLatestToast());
		assertNotNull(dialog(a));
		// Comparing the file's contents shows that the refusal wrote nothing.
		assertEquals(before, new String(Files.readAllBytes(hut.toPath())));
		// so is an empty coordinate
		((EditText) info.findViewById(R.id.edit_wp_latitude)).setText("");
		ok(a);
		assertEquals("Bitte gültige Zahlen angeben.", ShadowToast.getTextOfLatestToast());
		assertNotNull(dialog(a));

		name.setText("Lake Hut North");
		((EditText) info.findViewById(R.id.edit_wp_latitude)).setText("47.35");
		((EditText) info.findViewById(R.id.edit_wp_longitude)).setText("8.55");
		((EditText) info.findViewById(R.id.edit_wp_altitude)).setText("431");
		// All four fields are valid now, so OK saves the file and closes the dialog.
		ok(a);
		Waypoint saved = new Waypoint();
		saved.load(hut);
		assertEquals("Lake Hut North", saved.getName());
		// A tolerance is used because the coordinates go through text and back.
		assertEquals(47.35, saved.getLatitude(), 1e-4);
		assertEquals(8.55, saved.getLongitude(), 1e-4);
		assertEquals(431, saved.getAltitude(), 1e-3);
		assertEquals(null, dialog(a));

		// a turn of the device with the dialog open rebuilds the list; the emptied dialog cancels
		choose(a, 0, "Edit");
		// recreate rebuilds the activity as a device turn does, and the list is read again from
		// the folder.
		WayPointListActivity turned = controller.recreate().get();
		idle();
		assertEquals(1, turned.waypointList.getCount());
		// Back on the restored dialog cancels it and leaves no dialog.
		dialog(turned).getDialog().onBackPressed();
		idle();
		assertEquals(null, dialog(turned));
	}

	@Test
	public void deleteRemovesOneFileAndDeleteAllTheRest() throws Exception {
		File hut = waypoint(waypoints, "Lake Hut", 8.5, 47.3, 420);
		waypoint(waypoints, "Home", 8.6, 47.4, 500);
		waypoint(waypoints, "Pass", 9.6, 46.4, 2300);
		WayPointListActivity a = start("anna");

		// The file order isn't fixed, so the hut's row is found by its name.
		int row = Arrays.asList(name(a, 0), name(a, 1), name(a, 2)).indexOf("Lake Hut.wpt");
		choose(a, row, "Delete");
		ok(a);
		assertFalse(hut.exists());
		assertEquals(2, a.waypointList.getCount());

		// Delete All is confirmed once with OK and empties the folder.
		touch(a.findViewById(R.id.delete_button));
		ok(a);
		assertEquals(0, waypoints.listFiles().length);
		assertEquals(0, a.waypointList.getCount());
		assertEquals(" 0  Waypoints", a.headerView.getText().toString());
	}

	@Test
	public void positionAndNewReturnTheirExtrasAndNoAccountHidesTheServerActions() throws Exception {
		File hut = waypoint(waypoints, "Lake Hut", 8.5, 47.3, 420);
		WayPointListActivity a = start("");
		assertEquals(View.GONE, a.findViewById(R.id.download_button).getVisibility());
		// Without an account the menu has no Upload entry and the download button is gone.
		assertEquals(Arrays.asList("Position", "Edit", "Delete"), menu(a, 0));
		choose(a, 0, "Position");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Position finishes the screen with extra_show_waypoint 1 and the file's path.
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("extra_show_waypoint", 0));
		assertEquals(hut.getPath(), shadowOf(a).getResultIntent().getStringExtra("extra_file_path"));

		WayPointListActivity b = start("");
		touch(b.findViewById(R.id.new_button));
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(1, shadowOf(b).getResultIntent().getIntExtra("extra_new_waypoint", 0));
	}

	@Test
	public void uploadSendsTheWaypointToTheAccountServer() throws Exception {
		File hut = waypoint(waypoints, "Lake Hut", 8.5, 47.3, 420);
		WayPointListActivity a = start("anna");
		// With an account, Upload joins the menu after Edit.
		assertEquals(Arrays.asList("Position", "Edit", "Upload", "Delete"), menu(a, 0));
		choose(a, 0, "Upload");
		ok(a);
		final File stored = new File(server.userDir("anna", "waypoints"), "Lake Hut.wpt");
		// The upload runs in the background, so the test waits for equal lengths before comparing
		// contents.
		waitUntil(() -> stored.isFile() && stored.length() == hut.length());
		assertEquals(new String(Files.readAllBytes(hut.toPath())), new String(Files.readAllBytes(stored.toPath())));
	}

	@Test
	public void downloadSplitsTheServersWaypointsIntoOneFileEachButNoneOutsideTheFolder() throws Exception {
		File remote = server.userDir("anna", "waypoints");
		remote.mkdirs();
		File summit = waypoint(remote, "Summit Cross", 10.98, 47.42, 2962);
		waypoint(remote, "Old Mill", 8.3, 47.1, 380);
		// The name field of this line carries ../../. Resolved from WayPoints under root, it would
		// land in root's parent, which is where the check below looks.
		Files.write(new File(remote, "escape.wpt").toPath(), "2026-11-02 10:00:00 ../../escape 8.5 47.3 400.0\n".getBytes());
		WayPointListActivity a = start("anna");
		// Nothing is local before the download.
		assertEquals(0, a.waypointList.getCount());

		touch(a.findViewById(R.id.download_button));
		ok(a);
		// Only the two valid waypoints arrive.
		waitUntil(() -> a.waypointList.getCount() == 2);
		// The order isn't fixed, so the test reads whichever row holds Old Mill.
		assertEquals("Old Mill.wpt", name(a, 0).equals("Old Mill.wpt") ? name(a, 0) : name(a, 1));
		assertEquals(new String(Files.readAllBytes(summit.toPath())),
				new String(Files.readAllBytes(new File(waypoints, "Summit Cross.wpt").toPath())));
		assertFalse(new File(root.getParentFile(), "escape.wpt").exists());
		// The download passes through tmp/tmp.wpt, which remains afterwards.
		assertTrue(new File(root, "tmp/tmp.wpt").isFile());
	}
}
