/*
 * Runs the Strava features of the track list and the sign-in page against StravaApiServer on a
 * free loopback port. It does this by pointing StravaCallback's static base URL at the server for
 * each test and restoring it afterwards. Logins reach the shared preferences through a real code
 * exchange with the server, and tracks are written with FileStore. Background work is awaited by
 * polling while the main looper is idled. Results are read back from the server's recorded uploads
 * and requests, the written files and the message dialogs on screen.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksRoot;

import dalvofen.FileStore;
import dalvofen.FitDecoder;
import dalvofen.TrackReader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StravaApiServer;
import strava.StravaCallback;

/** Strava: sign-in and token exchange, FIT upload with status polling, activity list and download, token refresh, the gate. */
@RunWith(RobolectricTestRunner.class)
public class StravaTest {

	StravaApiServer server;
	File tracks;
	/**
	 * The base URL in place before the test. It is put back afterwards because
	 * StravaCallback.baseUrl is static and would otherwise point later tests at a stopped server.
	 */
	String savedBase;

	@Before
	public void startServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		tracks = new File(context.getFilesDir(), "Tracks");
		tracks.mkdirs();
		// The folders beside the tracks, as the data service makes them.
		for (String d : new String[] { "tmp", "log" }) new File(context.getFilesDir(), d).mkdirs();
		server = new StravaApiServer(new File(context.getFilesDir(), "strava-server"));
		savedBase = StravaCallback.baseUrl;
		// start(0) lets the server take a free port and returns it.
		StravaCallback.baseUrl = "http://127.0.0.1:" + server.start(0);
	}

	@After
	public void stopServer() {
		server.close();
		StravaCallback.baseUrl = savedBase;
		// fullVersion is static too; resetting it leaves the gate test, which never sets it, on
		// the free version.
		sTracksRoot.fullVersion = false;
	}

	/**
	 * Polls up to 300 times at 50 ms, about 15 s, and idles the main looper each round so that
	 * results posted from background threads are handled. A last idle and check fail the test if
	 * the condition never held.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.call());
	}

	static SharedPreferences prefs() {
		// The preferences file that storeLogin writes to and that the sign-in test reads the
		// tokens from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
	}

	/** A login as the main screen stores it, with the token's expiry given. */
	void storeLogin(boolean expired) {
		// Exchanges a fresh code with the server and stores the returned tokens, as the overriding
		// onTokenRefreshed writes them. With expired set, the stored expiry becomes 1000 seconds
		// after the epoch and the server stops taking the issued tokens. The screen must then
		// refresh the token before any other call.
		new StravaCallback() {
			@Override
			public void onTokenRefreshed(String accessToken, String refreshToken, long expiresAt) {
				prefs().edit().putString("strava_user", "Test Rider").putString("strava_access_token", accessToken)
						.putString("strava_refresh_token", refreshToken).putLong("strava_expires_at", expired ? 1000L : expiresAt).commit();
			}
		}.setAccessCode(server.issueCode());
		if (expired) server.expireTokens();
	}

	TrackListActivity trackList() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class);
		intent.putExtra("extra_track_folder", tracks.getPath());
		intent.putExtra("extra_server_port", 9667);
		TrackListActivity activity = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
		// The first listing (and, with a login, the Strava list) loads in the background.
		waitFor(() -> activity.firstLaunch && activity.topBar.getText().length() > 0);
		return activity;
	}

	File track(String name, double[][] points) {
		// Each point row is {seconds from start, latitude, longitude, then two values passed on to
		// addPoint}. Times count from 1714557600000 ms, the instant the lists below show as
		// 2024-05-01 10:00.
		File file = new File(tracks, name);
		FileStore store = new FileStore(file);
		store.writeHeader(name.replace(".trk", ""), "Test", null);
		for (double[] p : points) {
			Location location = new Location("gps");
			location.setLatitude(p[1]);
			location.setLongitude(p[2]);
			store.addPoint(1714557600000L + (long) p[0] * 1000, location, p[3], 5, p[4], 0, 0, 0, 0, 20);
		}
		store.close();
		return file;
	}

	@Test
	public void signInCodeIsExchangedAndTheTokenStored() throws Exception {
		StravaWebView web = Robolectric.buildActivity(StravaWebView.class).setup().get();
		// The page the web view loads first must be the authorize endpoint on the server's base
		// URL.
		String page = shadowOf(web.webView).getLastLoadedUrl();
		assertTrue(page, page.startsWith(StravaCallback.baseUrl + "/oauth/authorize?"));
		// The sign-in stand-in answers the page with the redirect the WebView then meets.
		HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
		// With redirects not followed, the 302 and its Location (the page the web view would meet
		// next) can be read directly.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		String redirect = connection.getHeaderField("Location");

		WebViewClient client = shadowOf(web.webView).getWebViewClient();
		// The login page stays in the web view. The redirect is taken over and ends the activity
		// with RESULT_OK and the code.
		assertFalse(client.shouldOverrideUrlLoading(web.webView, StravaCallback.baseUrl + "/login"));
		assertTrue(client.shouldOverrideUrlLoading(web.webView, redirect));
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		Intent result = shadowOf(web).getResultIntent();

		// The main screen opened the page with request 9007 and gets the code back.
		sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
		// The user allows what the app asks for; the start menu gives way to the main screen.
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		// The permission request is answered as granted: a zero-filled array holds
		// PERMISSION_GRANTED, which is 0, for each permission.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		Intent request = new Intent(main, StravaWebView.class);
		main.startActivityForResult(request, 9007);
		// Delivers the page's result under request 9007; the main screen then exchanges the code
		// in the background, which waitFor awaits.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(() -> !prefs().getString("strava_access_token", "").equals(""));
		assertEquals("access1", prefs().getString("strava_access_token", ""));
		assertEquals("refresh1", prefs().getString("strava_refresh_token", ""));
		assertEquals("Test Rider", prefs().getString("strava_user", ""));
		// The expiry is in seconds since the epoch, hence the comparison with the milliseconds
		// divided by 1000.
		assertTrue(prefs().getLong("strava_expires_at", 0) > System.currentTimeMillis() / 1000);

		// A used code is refused.
		StravaCallback again = new StravaCallback();
		again.setAccessCode(result.getStringExtra("extra_access_code"));
		// A reused code is answered with HTTP 400, and that answer becomes the error message.
		assertTrue(again.getErrorMessage(), again.getErrorMessage().startsWith("HTTP 400"));
	}

	@Test
	public void fitUploadIsPolledUntilReadyAndARefusalIsShown() throws Exception {
		// Strava upload and download are gated on the full version, so it is switched on here.
		sTracksRoot.fullVersion = true;
		storeLogin(false);
		// Four points 10 s apart; their latitudes and longitudes are compared after the FIT round
		// trip.
		double[][] points = {{0, 48.1, 11.5, 520, 0}, {10, 48.101, 11.501, 522, 130}, {20, 48.102, 11.502, 525, 260}, {30, 48.103, 11.503, 524, 390}};
		File trk = track("2024-05-01-10-00-00.trk", points);
		TrackListActivity activity = trackList();

		activity.stravaUpload(trk, "Morning Ride", "", "fit", false);
		// Progress at 100 marks the end of the upload and its status polling.
		waitFor(() -> activity.progressDialog.getProgress() == 100);
		List<File> uploads = server.getUploads();
		assertEquals(1, uploads.size());
		assertTrue(uploads.get(0).getName().endsWith("strava.fit"));
		final List<Location> decoded = new ArrayList<>();
		// Decodes the uploaded FIT and keeps only each point's location.
		new FitDecoder(uploads.get(0).getPath()) {
			public void onLap() { }
			public void onSessionName(String name) { }
			public void onStop() { }
			public void onPoint(int index, Location location, int hr, int power) { decoded.add(location); }
		}.decode();
		assertEquals(points.length, decoded.size());
		for (int i = 0; i < points.length; i++) {
			assertEquals(points[i][1], decoded.get(i).getLatitude(), 1e-6);
			assertEquals(points[i][2], decoded.get(i).getLongitude(), 1e-6);
		}
		// The upload status is expected to be polled exactly twice.
		assertEquals(2, count(server.getRequests(), "GET /api/v3/uploads/"));
		// The Strava tab lists the activity made of the file: its start, distance, time, ascent and name.
		touch(activity.stravaTab);
		waitFor(() -> activity.currentDir == activity.stravaDir && activity.trackList.getCount() == 1);
		String made = (String) activity.stravaNames.get(0);
		// The activity the server made from the upload, listed with the name given to
		// stravaUpload.
		assertTrue(made, made.startsWith("2024-05-01 10:00   0.4 km  0:01 h     5 m  Morning Ride"));

		// A login the server no longer takes: its answer is shown and nothing is polled.
		server.expireTokens();
		activity.stravaUpload(trk, "Morning Ride", "", "fit", false);
		waitFor(() -> messages(activity).size() > 0);
		assertTrue(messages(activity).get(0), messages(activity).get(0).startsWith("Morning Ride: {\"message\":\"Authorization Error\""));
		// Waiting 1.5 s gives any poll time to be recorded; the counts must still be one upload
		// and two status requests.
		Thread.sleep(1500);
		assertEquals(1, server.getUploads().size());
		assertEquals(2, count(server.getRequests(), "GET /api/v3/uploads/"));
	}

	@Test
	public void expiredTokenIsRefreshedThenActivitiesListAndDownload() throws Exception {
		sTracksRoot.fullVersion = true;
		// The stored token has expired, so the screen's first load has to refresh it, which the
		// access2 checks confirm.
		storeLogin(true);
		long start = 1714557600L;
		server.addActivity("Lunch Run", "Run", start, false,
				new double[][] {{0, 48.2, 11.6, 500, 0, 120}, {5, 48.2005, 11.6, 503, 55, 125}, {10, 48.201, 11.6, 502, 110, 130}});
		// A manual workout one day (86400 s) later, with no points.
		server.addActivity("Gym", "Workout", start + 86400, true, new double[0][]);
		// The list's start loads the Strava totals and list (TrackLoadTask), refreshing the token first.
		TrackListActivity activity = trackList();
		assertEquals("access2", prefs().getString("strava_access_token", ""));
		assertEquals("access2", activity.stravaAccessToken);
		assertEquals(1, activity.trackCount);
		assertEquals(0.11, activity.totalDistance, 1e-4);

		// The Strava tab lists the server's activities, newest first.
		touch(activity.stravaTab);
		waitFor(() -> activity.currentDir == activity.stravaDir && activity.trackList.getCount() == 2);
		assertEquals(2, activity.stravaNames.size());
		// Newest first: the Gym workout on 2024-05-02 is row 0 and the run is row 1.
		assertTrue(((String) activity.stravaNames.get(0)).startsWith("2024-05-02 10:00"));
		String run = (String) activity.stravaNames.get(1);
		// The row shows start, distance, time, ascent and name, followed by the manual flag and
		// the id.
		assertTrue(run, run.startsWith("2024-05-01 10:00   0.1 km  0:00 h     3 m  Lunch Run manual=false id="));

		// Download from the row's menu writes the activity's streams as a track.
		download(activity, "2024-05-01-10-00");
		// The progress dialog closing marks the end of the download.
		waitFor(() -> !activity.progressDialog.isShowing());
		File file = new File(tracks, "2024-05-01-10-00.trk");
		TrackReader reader = new TrackReader(file);
		assertEquals(3, reader.getPointCount());
		// Three points and a distance of 110 match the run's streams on the server.
		assertEquals(110, reader.getDistance(), 0.1);
		assertEquals(48.2, reader.getFirstLocation().getLatitude(), 1e-6);
		assertNotNull(reader.getInfo());

		download(activity, "2024-05-02-10-00");
		waitFor(() -> !activity.progressDialog.isShowing());
		// A manual activity is refused with a message, and no track file is written.
		assertTrue(messages(activity).toString(), messages(activity).contains("Strava: Manual Activity."));
		assertFalse(new File(tracks, "2024-05-02-10-00.trk").exists());
	}

	@Test
	public void withoutTheFullVersionStravaStopsAtItsMessage() throws Exception {
		// fullVersion stays false here, as stopServer leaves it.
		storeLogin(false);
		server.addActivity("Lunch Run", "Run", 1714557600L, false, new double[][] {{0, 48.2, 11.6, 500, 0, 120}});
		TrackListActivity activity = trackList();
		touch(activity.stravaTab);
		waitFor(() -> activity.currentDir == activity.stravaDir && activity.trackList.getCount() == 1);
		// the tab's own requests may still be answered on a busy machine
		int before;
		// Repeats until no request arrives for 500 ms. Then before counts every request the tab
		// made, and the last check sees only what upload and download would add.
		do {
			before = server.getRequests().size();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		} while (before != server.getRequests().size());
		activity.stravaUpload(track("2024-05-03-10-00-00.trk", new double[][] {{0, 48, 11, 500, 0}}), "x", "", "fit", false);
		download(activity, "2024-05-01-10-00");
		assertFalse(new File(tracks, "2024-05-01-10-00.trk").exists());
		List<String> shown = messages(activity);
		// Each refusal shows its own message, upload first, and neither reaches the server.
		assertEquals("Strava Upload: only available in sTracks full version.", shown.get(0));
		assertEquals("Strava Download: only available in sTracks full version.", shown.get(1));
		assertEquals(before, server.getRequests().size());
	}

	/** Taps the listed row of this name, then Download in its menu. */
	static void download(TrackListActivity activity, String name) {
		int row = -1;
		// Takes the last row with this name; if there is none, the next line fails the test.
		for (int i = 0; i < activity.fileList.size(); i++) if (((File) activity.fileList.get(i)).getName().equals(name)) row = i;
		assertTrue(name, row >= 0);
		activity.trackList.performItemClick(null, row, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The menu is the newest dialog with a list.
		List<Fragment> dialogs = activity.getSupportFragmentManager().getFragments();
		// Starts at the newest fragment and steps back past fragments that are not dialogs with a
		// list.
		int menu = dialogs.size() - 1;
		while (!(dialogs.get(menu) instanceof CustomDialogFragment) || ((CustomDialogFragment) dialogs.get(menu)).getListView() == null) menu--;
		((CustomDialogFragment) dialogs.get(menu)).getListView().performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Unlike the picker test's tap, this one also idles the main looper so that work posted by
		// the tap has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message dialogs the screen shows, each as "title: message" (its first two texts), oldest first. */
	static List<String> messages(TrackListActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = new ArrayList<>();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Skips fragments that are not dialogs, progress dialogs, and dialogs whose getDialog
			// is null.
			if (!(f instanceof CustomDialogFragment) || f instanceof ProgressDialog || ((CustomDialogFragment) f).getDialog() == null) continue;
			List<String> texts = new ArrayList<>();
			texts(((CustomDialogFragment) f).getDialog().getWindow().getDecorView(), texts);
			// Dialogs with fewer than two texts are left out.
			if (texts.size() >= 2) shown.add(texts.get(0) + ": " + texts.get(1));
		}
		return shown;
	}

	static void texts(View v, List<String> out) {
		// Depth-first in view order. Buttons are excluded because they are TextViews too, and
		// empty texts are skipped.
		if (v instanceof TextView && !(v instanceof android.widget.Button) && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	static int count(List<String> requests, String prefix) {
		int n = 0;
		// Counts the recorded requests that begin with the prefix, such as a method and path.
		for (String r : requests) if (r.startsWith(prefix)) n++;
		return n;
	}
}
