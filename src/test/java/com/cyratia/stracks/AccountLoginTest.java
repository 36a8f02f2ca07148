package com.cyratia.stracks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.AccountServer;

/**
 * The main screen against the stand-in account server on the ports the app uses (9667, 8888):
 * login from the drawer's accounts dialog (SyncTask kind 0, then the DataService command), a wrong
 * password refused, logout; and a waypoint photo sent from the camera result (BackgroundJob mode 0).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	AccountServer server;

	@Before
	public void start() throws Exception {
		// other runs on this machine may hold the app's fixed ports for a while
		for (int i = 0; !free(9667) || !free(8888); i++) {
			assertTrue("ports 9667/8888 stay taken", i < 600);
			Thread.sleep(100);
		}
		server = new AccountServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server"), 9667, 8888, 0);
		server.addUser("anna", "secret", "anna@example.org");
		// as stored by an earlier start of this version, which a start of another version resets
		prefs().edit().putString("server_host", "127.0.0.1")
			.putInt("version_code", app.PackageVersionCompat.getVersionCode(RuntimeEnvironment.getApplication())).commit();
	}

	@After
	public void stop() {
		server.stop();
		// featureEnabled is static, so it is reset for tests that do not set it.
		sTracksRoot.featureEnabled = false;
	}

	/**
	 * Binds on loopback only, with a backlog of 1, and closes at once. Any IOException counts as
	 * taken.
	 */
	static boolean free(int port) {
		try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
	}

	/**
	 * Idles the main looper before each check so posted results are delivered. Gives up after 300
	 * × 50 ms, about 15 s.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The text of the last toast (the app's toasts are a text view). */
	static String toast() {
		// Null when no toast has been shown. The cast fails if a toast's view is not a TextView.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The main screen as the user meets it: permissions allowed, the start menu gone. */
	static sTracksActivity mainScreen() {
		sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		// A new int[] holds zeros, which is PERMISSION_GRANTED, so every permission asked for is
		// answered as granted.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		// the start runs on the main looper after a short delay
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		return main;
	}

	/**
	 * Tells dialogs apart by a view id only one of them contains. Returns null if no shown dialog
	 * has that view.
	 */
	static CustomDialogFragment dialogWith(sTracksActivity main, int viewId) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CustomDialogFragment && ((CustomDialogFragment) f).getDialog() != null
					&& ((CustomDialogFragment) f).getDialog().findViewById(viewId) != null) return (CustomDialogFragment) f;
		}
		return null;
	}

	static List<String> commands(sTracksActivity main) {
		List<String> sent = new ArrayList<>();
		// Drains the started-service queue into "cmd param1" entries. A null param1 would read
		// "null", so "logout " means an empty param1.
		for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) sent.add(i.getStringExtra("cmd") + " " + i.getStringExtra("param1"));
		return sent;
	}

	/** Opens the drawer and taps its row of this name. */
	static void drawer(sTracksActivity main, String item) {
		main.drawerMenu.show();
		PopupWindow drawer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find((ViewGroup) drawer.getContentView(), item).performClick();
	}

	/** Drawer, Accounts, the log-in button. */
	static void accountsButton(sTracksActivity main) {
		drawer(main, "Accounts");
		dialogWith(main, R.id.account_login_button).getDialog().findViewById(R.id.account_login_button).performClick();
	}

	/** The login dialog with name and password typed, then OK. */
	static CustomDialogFragment logIn(sTracksActivity main, String name, String password) {
		accountsButton(main);
		CustomDialogFragment login = dialogWith(main, R.id.account_email_edit);
		((EditText) login.getDialog().findViewById(R.id.account_email_edit)).setText(name);
		((EditText) login.getDialog().findViewById(R.id.password_edit)).setText(password);
		// Drains earlier commands so later checks see only what this OK sends.
		commands(main);
		login.getOkButton().performClick();
		return login;
	}

	@Test
	public void loginFromTheAccountsDialogAndAWrongPasswordRefused() throws Exception {
		sTracksRoot.featureEnabled = true;
		sTracksActivity main = mainScreen();

		CustomDialogFragment login = logIn(main, "anna", "wrong");
		// A refused password sends logout and leaves the dialog up with no user stored.
		waitFor(() -> commands(main).contains("logout "));
		waitFor(() -> "wrong password".equals(toast()));
		assertTrue(login.isAdded());
		assertEquals("", main.userName);
		assertEquals("", prefs().getString("user", ""));

		((EditText) login.getDialog().findViewById(R.id.password_edit)).setText("secret");
		login.getOkButton().performClick();
		waitFor(() -> !login.isAdded());
		assertEquals("anna", prefs().getString("user", ""));
		assertEquals("secret", prefs().getString("password", ""));
		List<String> sent = commands(main);
		assertTrue(sent.toString(), sent.contains("login anna"));
		// The toast has two spaces after the quoted name.
		assertEquals("'anna'  logged in.", toast());
		// the waypoint list gets the login to upload and download with
		drawer(main, main.buttonsLabel);
		assertEquals("secret", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("extra_password"));

		// The accounts dialog's button now logs out.
		accountsButton(main);
		assertTrue(commands(main).contains("logout "));
		assertEquals("", prefs().getString("user", ""));
		// Logging out opens no login dialog.
		assertNull(dialogWith(main, R.id.account_email_edit));
	}

	@Test
	public void aCrashReportLeftAtStartIsSentToTheServer() throws Exception {
		// The user is stored before the start so the report has an account to go to.
		prefs().edit().putString("user", "anna").commit();
		File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash_report.txt");
		Files.write(report.toPath(), "java.lang.IllegalStateException: test".getBytes());
		mainScreen();
		File crash = server.userDir("anna", "crash");
		// list() stays null until the server has created the folder.
		waitFor(() -> crash.list() != null && crash.list().length == 1);
		assertEquals("java.lang.IllegalStateException: test", new String(Files.readAllBytes(crash.listFiles()[0].toPath())));
		// the sent report is kept in the log folder
		waitFor(() -> !report.exists());
		// The report is moved into the log folder next to where it was.
		assertTrue(new File(report.getParentFile(), "log/crash_report.txt").exists());
	}

	@Test
	public void waypointPhotoFromTheCameraArrivesAtTheServer() throws Exception {
		prefs().edit().putString("user", "anna").commit();
		sTracksActivity main = mainScreen();
		// The waypoint map (opened from the drawer's Home) returns the place the user picked.
		drawer(main, "Home");
		Intent map = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("waypoint_latitude", 48.1)
				.putExtra("waypoint_longitude", 11.5).putExtra("waypoint_altitude", 520.0).putExtra("waypoint_name", "Home")
				.putExtra("waypoint_selected", true));
		// A tap on the dialog's photo starts the camera, which writes its picture where it is told.
		View photo = dialogWith(main, R.id.photo_image).getDialog().findViewById(R.id.photo_image);
		long t = SystemClock.uptimeMillis();
		// The photo reacts to ACTION_UP alone.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera intent names the target file in its "output" extra, and a real JPEG is
		// written there in the camera's place.
		File picture = new File(((Uri) camera.getParcelableExtra("output")).getPath());
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

		byte[] jpeg = Files.readAllBytes(picture.toPath());
		File photos = server.userDir("anna", "photos");
		// Also waits for the full length, so a file still being written is not compared.
		waitFor(() -> photos.list() != null && photos.list().length == 1 && photos.listFiles()[0].length() == jpeg.length);
		assertArrayEquals(jpeg, Files.readAllBytes(photos.listFiles()[0].toPath()));
		// The stored name is a date-time stamp with dashes between its parts, ending in ".jpg".
		assertTrue(photos.list()[0].matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
	}

	/**
	 * Depth-first search for a TextView whose text equals the string exactly. Returns the first
	 * found, or null.
	 */
	static TextView find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
			if (v instanceof ViewGroup && find((ViewGroup) v, text) != null) return find((ViewGroup) v, text);
		}
		return null;
	}
}
