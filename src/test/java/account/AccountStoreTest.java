/*
 * Runs AccountStore against a local AccountServer that keeps its files in a temporary folder, and
 * checks each result twice: by the values AccountStore returns and by the files the server writes
 * or removes in the user's directories. Every test gets a new server with one user. Stores are
 * built by store(), which records the onResult and onLoginMessage callbacks into lists so the
 * tests can check what the store reported.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.net.ProgressCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccountServer;

/**
 * AccountStore against the stand-in server, set up and called the way the app's callers do it
 * (SyncTask, sTracksTrack, TrackLoadTask, BackgroundActionTask, BackgroundTask, TaskRunner), for
 * the paths no screen test takes: track upload, listing and download go through the track list
 * (com.cyratia.activity.AccountServerJobsTest), waypoint upload and download through the waypoint
 * list (WayPointListActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    /**
     * The folder is made new for each test and removed after it, so server files and local files
     * never carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    AccountServer server;
    Context context;
    /**
     * The hooks of every store in a test append here in call order, so index 0 is the first report
     * of that test.
     */
    final List<String> results = new ArrayList<>();
    final List<String> loginMessages = new ArrayList<>();

    @Before public void start() throws Exception {
        // The server has to exist before store() is called, because store() reads its account
        // port.
        server = new AccountServer(tmp.newFolder("server"), 0, 0, 0);
        server.addUser("alice", "secret", "alice@example.org");
        context = RuntimeEnvironment.getApplication();
    }

    @After public void stop() {
        server.stop();
    }

    AccountStore store(String user, String password) {
        // The anonymous subclass only captures the callbacks; every other behaviour is
        // AccountStore's own.
        AccountStore store = new AccountStore(context, 1.23f) {
            @Override public void onResult(String text) { results.add(text); }
            @Override public void onLoginMessage(String text) { loginMessages.add(text); }
        };
        store.setHost("127.0.0.1");
        store.setPort(server.accountPort());
        store.setUser(user);
        store.setPassword(password);
        // Five seconds keeps serverDown from hanging when nothing listens on the port.
        store.setTimeout(5000);
        return store;
    }

    File file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Login as SyncTask kind 0, then the log upload of finishTrack (SyncTask kind 1). */
    @Test public void loginAndLogUpload() throws Exception {
        assertEquals(0, store("alice", "secret").connect());
        assertEquals("ok alice@example.org", results.get(0));

        AccountStore wrong = store("alice", "guess");
        assertNotEquals(0, wrong.connect());
        assertEquals("wrong password", loginMessages.get(0));
        assertEquals("wrong password", wrong.getErrorMessage());

        AccountStore logs = store("alice", "no_check");
        logs.setClientId("device-1");
        File[] files = { file("service_log.txt", "service"), file("logfile.txt", "log"), new File(tmp.getRoot(), "tracklist_log.txt") };
        // The third file is never written, so exists() is false and type is 2; it would be 3 only
        // if that log file were present.
        int type = files[2].exists() ? 3 : 2;
        assertEquals(0, logs.connect());
        // The server puts each uploaded file under logs/<given name>/, keeping the file's own
        // name, which the two reads below depend on.
        assertTrue(logs.sendFiles(files, type, "2026-12-12-10-30-05.log"));
        File logDir = new File(server.userDir("alice", "logs"), "2026-12-12-10-30-05.log");
        assertEquals("service", read(new File(logDir, "service_log.txt")));
        assertEquals("log", read(new File(logDir, "logfile.txt")));
    }

    /** The course list and a course download (courses mode of the track list); a missing track. */
    @Test public void coursesAndAMissingTrack() throws Exception {
        AccountStore sync = store("alice", "secret");
        server.userDir("alice", "courses").mkdirs();
        // The line written here is the whole course file, and it is what the download must
        // reproduce byte for byte.
        Files.write(new File(server.userDir("alice", "courses"), "Lake loop.trk").toPath(), "TLake loop\n".getBytes(StandardCharsets.UTF_8));
        sync.connect(new ProgressCallback());
        assertEquals("[Lake loop]", sync.listTracks(1).toString());
        File course = new File(tmp.getRoot(), "course.trk");
        // A one-element array lets the anonymous callback write a value the test can read; -1
        // shows whether onTotalBytes was called at all.
        final int[] total = { -1 };
        sync.connect(new ProgressCallback() {
            @Override public void onTotalBytes(int bytes) { total[0] = bytes; }
        });
        assertTrue(sync.downloadCourse(course, "Lake loop"));
        assertEquals("TLake loop\n", read(course));
        // The reported total must equal the bytes written, 11 for "TLake loop\n".
        assertEquals(course.length(), total[0]);

        // As with each request in these tests, a new connect comes before the call.
        sync.connect(new ProgressCallback());
        assertFalse(sync.downloadTrack(new File(tmp.getRoot(), "missing.trk"), "2020-01-01 00:00"));
        assertEquals("not found: 2020-01-01 00:00", sync.getErrorMessage());
    }

    /** A waypoint deleted on the server (the waypoint list's delete), and again when it is gone. */
    @Test public void waypointDelete() throws Exception {
        server.userDir("alice", "waypoints").mkdirs();
        File hut = new File(server.userDir("alice", "waypoints"), "Hut.wpt");
        Files.write(hut.toPath(), "2026-12-12 10:00:00 Hut 7.1 47.2 1800\n".getBytes(StandardCharsets.UTF_8));
        AccountStore store = store("alice", "secret");
        store.connect(new ProgressCallback());
        assertTrue(store.deleteFile("Hut"));
        assertFalse(hut.exists());
        store.connect(new ProgressCallback());
        // A second delete of a file that is already gone returns false instead of succeeding
        // again.
        assertFalse(store.deleteFile("Hut"));
    }

    /** Forgotten password (BackgroundTask kinds 3 and 2) and the crash report (TaskRunner kind 1). */
    @Test public void passwordMailAndCrashReport() throws Exception {
        AccountStore lookup = store("alice@example.org", "");
        lookup.setClientId("device-1");
        lookup.setOption("no_check");
        assertEquals(0, lookup.connect());
        assertEquals("alice@example.org", lookup.getMailAddress());
        // The second connect with the same store is what has the server write the new-password
        // mail.
        assertEquals(0, lookup.connect());
        lookup.finish();
        assertTrue(read(new File(tmp.getRoot(), "server/mail.txt")).startsWith("To: alice@example.org new password for alice: "));
        // Once a new password has been issued, the old one is refused.
        assertNotEquals(0, store("alice", "secret").connect());

        AccountStore unknown = store("bob@example.org", "");
        unknown.setOption("no_check");
        assertNotEquals(0, unknown.connect());
        // For an unknown address the lookup fails and the mail address is left empty.
        assertEquals("", unknown.getMailAddress());

        AccountStore crash = store("service", "");
        crash.setAccount("alice");
        crash.setOption("no_check");
        assertEquals(0, crash.getError());
        // Only the file's content is checked below, because the server picks the report's file
        // name.
        assertTrue(crash.processFile(file("crash_report.txt", "trace")));
        File[] reports = server.userDir("alice", "crash").listFiles();
        assertEquals(1, reports.length);
        assertEquals("trace", read(reports[0]));
    }

    /** A server that isn't there: connect fails and requests report it. */
    @Test public void serverDown() throws Exception {
        AccountStore store = store("alice", "secret");
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            // Closing the socket at the end of the try frees the port, so the store then points at
            // a port where nothing listens.
            store.setPort(closed.getLocalPort());
        }
        assertEquals(AccountStore.ERROR_CONNECT, store.connect());
        assertFalse(store.uploadFiles(new File[] { file("Hut.wpt", "x\n") }));
        assertTrue(store.getErrorMessage().startsWith("connect failed"));
        // On a failed connection listTracks returns an empty list, not null.
        assertTrue(store.listTracks(0).isEmpty());
    }
}
