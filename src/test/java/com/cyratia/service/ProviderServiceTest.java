/*
 * Robolectric tests for ProviderService that talk to it through an SAPeerAgent acting as the
 * watch. setUp stores a user name in shared preferences, creates the service and connects the
 * agent. ask sends a command and waits up to 5 s for the reply, update broadcasts a
 * STRACKS_UPDATE_PROVIDER intent with a fixed name and time, and values collects the value extra
 * of every broadcast of one action. The tests check the pages and vibrate message built from
 * updates, START with and without background location, and an unknown command.
 */
package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** ProviderService started as DataService names it, with a stand-in watch as its peer. */
@RunWith(RobolectricTestRunner.class)
public class ProviderServiceTest {
	final Application app = RuntimeEnvironment.getApplication();
	ServiceController<ProviderService> service;
	final SAPeerAgent watch = new SAPeerAgent("Samsung", "SM-R800");

	@Before
	public void setUp() {
		// The user name is stored before create, so the GET PROVIDER reply can carry anna.
		app.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("user", "anna").commit();
		service = Robolectric.buildService(ProviderService.class, new Intent(app, ProviderService.class)).create();
		watch.requestConnection(service.get());
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** The command's answer, read from the watch side. */
	String ask(String command) throws InterruptedException {
		watch.send(command);
		// Idling lets the service handle the command before the agent is read; receive waits at
		// most 5000 ms.
		ShadowLooper.idleMainLooper();
		return watch.receive(5000);
	}

	void update(String state, float dist, double asc, int hrt, int hrtmax) {
		// time is always 3725000 ms, which is 1 h 2 min 5 s; the home page shows it as 01:02.
		app.sendBroadcast(new Intent("STRACKS_UPDATE_PROVIDER").putExtra("state", state).putExtra("name", "Morning Ride")
				.putExtra("time", 3725000L).putExtra("dist", dist).putExtra("asc", asc)
				.putExtra("hrt", hrt).putExtra("hrtmax", hrtmax));
		ShadowLooper.idleMainLooper();
	}

	List<String> values(String action) {
		List<String> found = new ArrayList<>();
		// The broadcast list is copied before the loop, so broadcasts sent during the loop cannot
		// change what it iterates.
		for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (action.equals(intent.getAction())) found.add(intent.getStringExtra("value"));
		}
		return found;
	}

	@Test
	public void pagesMirrorTheLastUpdateAndScreenState() throws Exception {
		// The first connection-state broadcast carries 1; GET PROVIDER answers with Provider, the
		// user, the device model and 3, joined by colons.
		assertEquals("1", values("sTracks_Provider_Connection_State").get(0));
		assertEquals("Provider:anna:" + Build.MODEL + ":3", ask("GET PROVIDER"));

		update("break", 500f, 20, 90, 100);
		// Only the later update shows on the pages: 8765 m appears as 8.77, and 142 and 171
		// replace the 90 and 100 of the first update.
		update("moving", 8765f, 60, 142, 171);
		String home = ask("GET 0");
		assertTrue(home, home.contains("#88cc88;'>Morning Ride<"));
		assertTrue(home, home.contains(">8.77</td>"));
		assertTrue(home, home.contains(">60</td>"));
		assertTrue(home, home.contains(">142</span>"));
		assertTrue(home, home.contains("01<span style='position:relative;top:-5px;'>:</span>02"));
		String heart = ask("GET 1");
		assertTrue(heart, heart.contains(">142</td>") && heart.contains(">171</td>"));

		// Ascent past 100 m: one vibrate message.
		update("moving", 8800f, 150, 142, 171);
		assertEquals("vibrate 150 100 150", watch.receive(5000));

		watch.send("SCREEN OFF");
		watch.send("GET 0");
		watch.send("SCREEN ON");
		// Sent back to back, the three messages yield no reply within 300 ms, so the GET 0 sent
		// while the screen is off is never answered.
		assertNull("no pages while the watch screen is off", watch.receive(300));
		List<String> screen = values("sTracks_Provider_Screen_State");
		// Every screen-state broadcast since setUp, oldest first, must be exactly 1, 0, 1.
		assertEquals("[1, 0, 1]", screen.toString());
	}

	@Test
	public void startFromWatchBeginsARecording() throws Exception {
		shadowOf(app).grantPermissions("android.permission.ACCESS_BACKGROUND_LOCATION");
		watch.send("START");
		ShadowLooper.idleMainLooper();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.matches("START \\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
		// Polls up to 100 times with 100 ms sleeps, about 10 s, instead of idling once, until the
		// track command broadcast appears.
		for (int i = 0; i < 100 && values("sTracks_Provider_Track_Cmd").isEmpty(); ++i) Thread.sleep(100);
		assertEquals("[start]", values("sTracks_Provider_Track_Cmd").toString());

		String[] expected = {"connect", "begin", "start"};
		for (String cmd : expected) {
			// Started services are taken in order, so connect, begin and start must come in
			// exactly that sequence.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(DataService.class.getName(), started.getComponent().getClassName());
			assertEquals(cmd, started.getStringExtra("cmd"));
			// substring(6) drops START and its space, six characters, leaving the stamp that begin
			// must receive as param1.
			if (cmd.equals("begin")) assertEquals(toast.substring(6), started.getStringExtra("param1"));
		}
	}

	@Test
	public void startWithoutBackgroundLocationAndUnknownCommand() throws Exception {
		watch.send("START");
		// With background location not granted, START posts this notification and starts no
		// DataService.
		Notification prompt = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9662);
		assertNotNull(prompt);
		assertEquals("Grant Permission", prompt.actions[0].title.toString());
		assertNull(shadowOf(app).getNextStartedService());
		String page = ask("GET 0");
		assertTrue(page, page.contains(">Missing Permmission<") && page.contains("See the<br>Notification"));

		// A command the service does not know is reported in a toast that names it.
		watch.send("HELLO");
		ShadowLooper.idleMainLooper();
		assertEquals("unknown cmd: HELLO", ShadowToast.getTextOfLatestToast());
	}
}
