/*
 * Drives the track list screen against an AccountServer run inside the test. The login goes into
 * the shared preferences, and tracks are written both into the local folder and into the server's
 * user folder. The test then taps through tabs and row menus, waiting on background work until
 * files and lists match. The tap, menu, dialog and wait helpers are shared with
 * TrackListActivityTest.
 */
package com.cyratia.activity;

import static com.cyratia.activity.TrackListActivityTest.dialog;
import static com.cyratia.activity.TrackListActivityTest.findByText;
import static com.cyratia.activity.TrackListActivityTest.menu;
import static com.cyratia.activity.TrackListActivityTest.ok;
import static com.cyratia.activity.TrackListActivityTest.touch;
import static com.cyratia.activity.TrackListActivityTest.track;
import static com.cyratia.activity.TrackListActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import app.dialog.CustomDialogFragment;
import com.cyratia.stracks.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccountServer;

/**
 * The track list's sTracks tab against the stand-in account server, on the port the main screen
 * hands in (9667): the server's tracks listed, a local track uploaded and a server track
 * downloaded through the screen's menus.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerJobsTest {

	File tracks;
	AccountServer server;

	@Before
	public void start() throws Exception {
		// The local track folder in the app's files directory; mkdirs on Trash creates the folder
		// itself as well.
		tracks = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sTracks/Tracks");
		new File(tracks, "Trash").mkdirs();
		// The server listens on the same port the intent gives the screen, and keeps its files
		// under the cache directory.
		server = new AccountServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server"), 9667, 0, 0);
		server.addUser("anna", "secret", "anna@example.org");
		// commit writes synchronously, so the login is in the preferences before the activity is
		// built.
		RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("user", "anna").putString("password", "secret").commit();
	}

	@After
	public void stop() {
		// Stopping frees the fixed port for the next test.
		server.stop();
	}

	/** As sTracksBasic.openTrackList starts it. */
	Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class)
				.putExtra("extra_server_host", "127.0.0.1")
				.putExtra("extra_server_port", 9667)
				.putExtra("extra_track_folder", tracks.getPath())
				.putExtra("extra_language", "English")
				.putExtra("extra_unit_system", 0)
				.putExtra("extra_dialog_style", 2)
				.putExtra("extra_show_help", false)
				.putExtra("extra_current_track", "");
	}

	@Test
	public void serverTabListsUploadsAndDownloadsTracks() throws Exception {
		// The user folder that the upload is later expected in and that the download is taken
		// from.
		File remote = server.userDir("anna", "tracks");
		remote.mkdirs();
		File serverTrack = track(remote, "2026-10-01-07-15", 20, 60, 300);
		File local = track(tracks, "2026-11-02-08-30", 12.3, 62, 150);

		// setup takes the activity through create, start and resume; the server listing then
		// continues in the background.
		TrackListActivity a = Robolectric.buildActivity(TrackListActivity.class, intent()).setup().get();
		// the start lists the server's tracks in the background; the tab shows them
		waitUntil(() -> a.firstLaunch && a.serverList.size() == 1);
		touch(a.findViewById(R.id.toolbar_button_1));
		waitUntil(() -> a.currentDir == a.serverDir && a.trackList.getCount() == 1);
		// The row shows the date and time from the file name: 2026-10-01-07-15 reads as 2026-10-01
		// 07:15.
		assertEquals("2026-10-01 07:15", a.checkedList.get(0));

		// Upload from the local tab: row menu, the sTracks box
		touch(a.findViewById(R.id.toolbar_button_0));
		waitUntil(() -> a.currentDir == a.trackDir && a.trackList.getCount() == 1);
		CustomDialogFragment upload = menu(a, 0, 0);
		((CheckBox) findByText(upload, " sTracks (anna)")).setChecked(true);
		// The upload target is picked by a check box labelled with the logged-in user's name.
		ok(upload);
		File uploaded = new File(remote, local.getName());
		// Waits for both the file on the server and the refreshed server list, which now holds the
		// uploaded track too.
		waitUntil(() -> uploaded.isFile() && a.serverList.size() == 2);
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(uploaded.toPath()));

		// Download from the sTracks tab: row menu, Download
		touch(a.findViewById(R.id.toolbar_button_1));
		waitUntil(() -> a.currentDir == a.serverDir && a.trackList.getCount() == 2);
		// Newest first: the uploaded 2026-11-02 track is row 0, so the server's own track moves to
		// row 1.
		assertEquals("2026-10-01 07:15", a.checkedList.get(1)); // newest first
		a.trackList.performItemClick(null, 1, 0);
		// In the row's menu, Download is item 1.
		dialog(a).getListView().performItemClick(null, 1, 0); // Download
		File downloaded = new File(tracks, serverTrack.getName());
		// Waits on the full length rather than on existence, so the bytes are compared only once
		// the whole file is there.
		waitUntil(() -> downloaded.length() == serverTrack.length());
		assertArrayEquals(Files.readAllBytes(serverTrack.toPath()), Files.readAllBytes(downloaded.toPath()));
	}
}
