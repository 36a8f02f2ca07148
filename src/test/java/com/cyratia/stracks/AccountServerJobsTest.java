/*
 * Runs the main screen's bookmark download against a local AccountServer and checks the bookmark
 * list handed to WebViewActivity. It also checks the start-up update check, which reads the
 * server's version file. The download test builds the activity without setup and fills in the
 * fields its start would read, so only the TaskRunner job runs. The update test does run setup,
 * after pointing the prefs at the server. Both wait with waitUntil, which idles the main looper
 * between checks so that posted work runs while the test waits.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.dialog.ProgressDialog;
import com.cyratia.activity.WebViewActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AccountServer;

/**
 * The bookmark download of the main screen's menu (TaskRunner kind 2) against the stand-in
 * server's /biking/ pages, and the bookmarks opening in WebViewActivity. The main screen itself
 * is not started: its instance holds what its start reads from the prefs (http_url, user).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerJobsTest {

	AccountServer server;

	@Before
	public void start() throws Exception {
		// Port arguments of 0 let the server pick free ports, read back through httpUrl and
		// httpPort; its files live under the app's cache dir.
		server = new AccountServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server"), 0, 0, 0);
		server.addUser("anna", "secret", "anna@example.org");
		server.addUser("ben", "pass", "ben@example.org");
		// One bookmark line in the form name url=...; which appears at the end of the list passed
		// to the web view.
		Files.write(server.userDir("anna", "bookmarks.txt").toPath(),
				"Lake map url=http://127.0.0.1/lake.html;\n".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls every 20 ms for up to 15 s, idling the main looper before each deadline check. It
	 * fails through the assertion once the deadline passes.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void bookmarksDownloadAndOpenInTheWebView() throws Exception {
		// get() without setup leaves the lifecycle unrun, so the fields assigned next take the
		// place of what the start would read from the prefs.
		sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).get();
		main.baseUrl = server.httpUrl();
		main.userName = "anna";
		main.handler = new Handler(Looper.getMainLooper());
		main.appContext = main;
		// Kind 2 selects the bookmark download; the job ends by starting the web view activity,
		// which waitUntil watches for.
		new TaskRunner(main, new ProgressDialog(main), 2).start();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent web = shadowOf(main).getNextStartedActivity();
		String biking = server.httpUrl() + "/biking/";
		assertEquals(biking + "anna", web.getStringExtra("url"));
		// The list starts with an overview map entry, then one entry per added user in the order
		// added, then the lines of the user's bookmarks.txt; each entry ends with a semicolon.
		assertEquals("Overview Map   url=" + biking + "index.html;anna url=" + biking + "anna;ben url=" + biking + "ben;"
				+ "Lake map url=http://127.0.0.1/lake.html;", web.getStringExtra("bookmarks"));

		// Built with setup and the started intent, so the activity loads the url extra into its
		// web view.
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		WebView view = w.findViewById(R.id.webview);
		waitUntil(() -> (biking + "anna").equals(shadowOf(view).getLastLoadedUrl()));
		// the star opens the bookmarks; the last one loads its page
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the star is enough to open the bookmark dialog.
		w.findViewById(R.id.button_star).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog bookmarks = ShadowDialog.getLatestDialog();
		TextView lake = find((ViewGroup) bookmarks.getWindow().getDecorView(), "Lake map");
		lake.performClick();
		waitUntil(() -> "http://127.0.0.1/lake.html".equals(shadowOf(view).getLastLoadedUrl()));
	}

	@Test
	public void theStartsUpdateCheckReadsTheServersVersionFile() throws Exception {
		Files.createDirectories(server.userDir("stracks", "").toPath());
		// Two lines, a version and a build time; the second is read back through the updater.
		Files.write(server.userDir("stracks", "version.txt").toPath(), "1.001\n1767355200\n".getBytes(StandardCharsets.UTF_8));
		// a run points update_server at the stand-in; the stored version keeps the start from resetting it
		RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
				.putString("update_server", "127.0.0.1:" + server.httpPort())
				.putInt("version_code", app.PackageVersionCompat.getVersionCode(RuntimeEnvironment.getApplication())).commit();
		sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
		// Advances the main looper clock by 5 s so the start's delayed work runs.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		// the start's check compares the server's version with its own (and offers no update in this build)
		waitUntil(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("sTracks").stream()
				.anyMatch(l -> l.msg.equals("remote_version = 1.001")));
		assertEquals("1767355200", main.updater.getRemoteBuildTime());
	}

	/**
	 * Depth-first search for a text view with exactly this text. A match inside a child group is
	 * searched twice, once to test and once to return it.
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
