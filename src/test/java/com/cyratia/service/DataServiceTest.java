/*
 * Exercises DataService and GpsService under Robolectric. Each test writes preferences into
 * "sTracksPrefsFile" and files under the app's files folder, creates the service, and drives it
 * with command intents, simulated GPS fixes, sensor events and looper ticks. It then checks the
 * broadcasts, notifications and files that result. The helpers share the harness's app, service
 * and locationManager: prefs and folders prepare state before start(), fix builds a location that
 * feed delivers and follows with one second of main-looper time, and last and deviceMessage search
 * the recorded broadcasts. Anything the service reads while it is created must therefore be in
 * place before start() is called.
 */
package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.AccountServer;
import standin.SrtmTileServer;

/** DataService and GpsService driven by intents as the main screen sends them. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest extends DataServiceHarness {

	/**
	 * Creates the five folders the service works in. mkdirs just returns false for a folder that
	 * exists, so a second call is harmless. A test that skips this runs with files/gps absent,
	 * which is what makes the second notification appear in the status test.
	 */
	void folders() {
		for (String dir : new String[] {"gps", "log", "tmp", "srtm3", "WayPoints"}) {
			new File(app.getFilesDir(), dir).mkdirs();
		}
	}

	/**
	 * Takes alternating key and value arguments, and the runtime type of each value picks
	 * putBoolean, putInt or putString. So prefs("lap_auto_mode", 1) stores an int, while a Float
	 * or Long value fails its cast to String. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the missing last value.
	 */
	void prefs(Object... pairs) {
		android.content.SharedPreferences.Editor editor = app.getSharedPreferences("sTracksPrefsFile", 0).edit();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Boolean) editor.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
			else if (pairs[i + 1] instanceof Integer) editor.putInt((String) pairs[i], (Integer) pairs[i + 1]);
			else editor.putString((String) pairs[i], (String) pairs[i + 1]);
		}
		// commit writes synchronously, so a service created right after this reads the new values.
		editor.commit();
	}

	DataService start() {
		// create() runs onCreate only; no onStartCommand happens until a test sends a command,
		// which is why begin and start are sent explicitly. The controller is kept in service.
		service = Robolectric.buildService(DataService.class, new Intent(app, DataService.class)).create();
		return service.get();
	}

	/**
	 * Accuracy 4 m and speed 3 m/s are the same for every fix, which is why trackpoints report spd
	 * 3.0 and the live message shows 4.00 and 3.00. Both timestamps are read from the clocks at
	 * the moment of the call.
	 */
	static Location fix(double lat, double lon, double alt) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(alt);
		location.setAccuracy(4.0f);
		location.setSpeed(3.0f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** One GPS fix, then one tick of the service's one-second timer. */
	void feed(Location location) {
		shadowOf(locationManager).simulateLocation(location);
		// Moves the main looper's clock on by 1000 ms and runs what is due in that span, so the
		// service's timer fires once after the location has arrived.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns the newest broadcast with this action; with none, the test fails with the action as
	 * its message.
	 */
	Intent last(String action) {
		List<Intent> found = broadcasts(action);
		assertFalse(action, found.isEmpty());
		return found.get(found.size() - 1);
	}

	/**
	 * Matches only when all three extras are equal. A broadcast lacking any of them does not
	 * match, since the expected value's equals is then called with null.
	 */
	boolean deviceMessage(String device, String msg, String val) {
		for (Intent intent : broadcasts("STRACKS_UPDATE_DEVICE_MESSAGE")) {
			if (device.equals(intent.getStringExtra("device")) && msg.equals(intent.getStringExtra("msg"))
					&& val.equals(intent.getStringExtra("val"))) return true;
		}
		return false;
	}

	@Test
	public void statusNotificationGpsAndTrackpoint() {
		// With SRTM off, the trackpoint carries -9999 as its SRTM altitude, the no-value marker
		// checked at the end.
		prefs("use_srtm3_altitude", false);
		start();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Expected straight after creation, before any command or fix reaches the service.
		assertNotNull(shadowOf(notifications).getNotification(9661));
		// files/gps is missing: the popup tells so
		assertNotNull(shadowOf(notifications).getNotification(9662));

		feed(fix(47.25, 11.25, 600));
		assertTrue(deviceMessage("gps", "available", "onLocationChanged"));
		Intent point = last("STRACKS_UPDATE_TRACKPOINT");
		assertEquals(47.25, point.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(11.25, point.getDoubleExtra("lon", 0), 1e-9);
		// the geoid correction (48 m until NMEA says otherwise) comes off the GPS altitude
		assertEquals(552.0, point.getDoubleExtra("alt", 0), 1e-9);
		// 600 m from the fix minus the 48 m correction gives 552. With SRTM off and no pressure
		// sensor registered, the reported altitude and the GPS altitude are the same number.
		assertEquals(552.0, point.getDoubleExtra("gps_alt", 0), 1e-9);
		assertEquals(3.0f, point.getFloatExtra("spd", 0), 0f);
		assertEquals(-9999.0, point.getDoubleExtra("srtm3_alt", 0), 0);
	}

	@Test
	public void recordingWritesTrackFileAndFinishKeepsNewest50() throws IOException {
		folders();
		// an hourly auto lap: none in the first minutes, so the one lap is the user's
		prefs("use_srtm3_altitude", false, "lap_auto_mode", 1, "lap_auto_time", 60);
		File gps = new File(app.getFilesDir(), "gps");
		// Fifty-five older tracks, named in rising minute order, fill files/gps before recording.
		// After finish the folder holds these plus the new .gps and .log, 57 entries, so 7 must go
		// to leave the 50 asserted below, the earliest-named one among them.
		for (int i = 0; i < 55; i++) {
			new File(gps, String.format(Locale.US, "2020-01-01-00-%02d.gps", i)).createNewFile();
		}
		start();
		command("begin", "2026-12-12-10-00", null);
		command("start", null, null);
		// The five fixes are 0.0009° of latitude apart, about 100.08 m each at 111195 m per
		// degree, so the four gaps add up to about 400.3 m, written as 400.23. The altitudes 600
		// to 640 lose the 48 m correction and end at 592.
		for (int k = 0; k < 5; k++) feed(fix(47.25 + k * 0.0009, 11.25, 600 + k * 10));
		command("lap", null, null);
		command("stop", null, null);

		List<String> lines = Files.readAllLines(new File(gps, "current_track.gps").toPath());
		assertEquals("2026-12-12-10-00", lines.get(0));
		assertEquals("gps:enabled", lines.get(1));
		assertTrue(lines.get(3).startsWith("#start "));
		// Of the 15 space-separated fields, index 2 is latitude, 3 altitude and 8 the distance so
		// far, the same column order the restart test writes by hand.
		String[] fields = lines.get(8).split(" ");
		assertEquals(15, fields.length);
		assertEquals("47.253600", fields[2]);
		assertEquals("592.0", fields[3]);
		assertEquals("400.23", fields[8]);
		assertEquals("#lap", lines.get(9));
		assertTrue(lines.get(10).startsWith("#stop "));
		Intent state = last("STRACKS_UPDATE_PROVIDER");
		assertEquals("stopped", state.getStringExtra("state"));
		assertEquals(400.2, state.getFloatExtra("dist", 0), 0.1);
		// 10 m steps reach the GPS threshold (ascent_eps 5 times factor 2); the first altitude is the reference
		assertEquals(30.0, state.getDoubleExtra("asc", 0), 1e-9);

		// Finish turns current_track.gps into files named after the track, one .gps and one .log,
		// and prunes the folder; the next assertions check each of these.
		command("finish", null, null);
		assertFalse(new File(gps, "current_track.gps").exists());
		assertTrue(new File(gps, "2026-12-12-10-00.gps").exists());
		assertTrue(new File(gps, "2026-12-12-10-00.log").exists());
		assertEquals(50, gps.list().length);
		assertFalse(new File(gps, "2020-01-01-00-00.gps").exists());
	}

	@Test
	public void restartReplaysTrackAndAppends() throws IOException {
		folders();
		prefs("use_srtm3_altitude", false);
		File live = new File(app.getFilesDir(), "gps/current_track.gps");
		// The recorded start lies ten minutes back, and the five points follow it 30 s apart.
		long t0 = System.currentTimeMillis() - 600000;
		try (PrintWriter writer = new PrintWriter(live)) {
			writer.println("2026-12-12-10-00");
			writer.println("gps:enabled");
			writer.println("#start " + t0);
			for (int k = 0; k < 5; k++) {
				// Columns 0 to 3 are time, longitude, latitude and altitude. Column 8, the
				// distance, is written as 0, 100, 200, 300 and 400 m.
				writer.println(String.format(Locale.US, "%d 11.250000 %.6f %.1f 4.0 %.1f -9999.0 -9999.0 %.2f 3.00 0.0 0 0 0.0 0.0",
						t0 + k * 30000, 47.25 + k * 0.0009, 600.0 + 20 * k, 600.0 + 20 * k, 100.0 * k));
			}
		}
		// The last known location repeats the last written point: latitude 47.2536 and 728 m,
		// which is 680 m after the 48 m correction.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(47.2536, 11.25, 728));
		DataService data = start();
		assertEquals("2026-12-12-10-00", data.trackName);
		// 400.0 within 0.01 is the last distance column. Recomputing from the coordinates would
		// give about 400.3 m, so the replay takes the column as written.
		assertEquals(400.0f, data.totalDistance, 0.01f);
		assertEquals(60.0, data.ascentTracker.getAscent(0), 1e-9);

		// 748 m minus 48 gives the 700.0 that the appended line must carry next to latitude
		// 47.254500. This shows that new points go after the replayed ones in the same file.
		feed(fix(47.2545, 11.25, 748));
		List<String> lines = Files.readAllLines(live.toPath());
		assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).contains(" 47.254500 700.0 "));
	}

	@Test
	public void barometerCalibration() {
		folders();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sensors).addSensor(barometer);
		DataService data = start();
		// A constant 900 hPa stream: whatever averaging the service applies, the pressure it holds
		// ends at exactly 900.
		for (int i = 0; i < 25; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[] {900f}).build());
		}
		assertEquals(900f, data.pressure, 0f);
		// Calibrating to 1000 m solves h = 44330 × (1 − (p / p0)^(1/5.255)) for p0. With p = 900
		// this gives p0 = 900 / (1 − 1000/44330)^5.255 ≈ 900 / 0.887 ≈ 1014.6 hPa, which the next
		// two assertions check from both ends.
		command("baro_calibrate", "1000", null);
		assertEquals(1000.0, data.currentBaroAltitude(), 0.01);
		assertEquals(900.0 / Math.pow(1.0 - 1000.0 / 44330.0, 5.255), data.seaLevelPressure, 0.01);
	}

	/**
	 * Writes a zip holding one .hgt entry named after the tile, the form in which the service
	 * finds SRTM3 tiles.
	 */
	static void tile(File zip, String name) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(name + ".hgt"));
			// The DataOutputStream is flushed below but not closed, because closing it would close
			// the zip stream before closeEntry.
			DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
			// Writes 1201 rows of 1201 big-endian 16-bit samples, each holding 1000 plus its
			// column index, so the altitude read back names the column picked. 11.25 E is a
			// quarter of the way across a one-degree tile: 0.25 × 1200 = 300, hence 1300 m.
			for (int y = 0; y < 1201; y++) for (int x = 0; x < 1201; x++) data.writeShort(1000 + x);
			data.flush();
			out.closeEntry();
		}
	}

	/** Records with live tracking on; altitude from the SRTM3 tile that the stand-in serves. */
	void srtmAndLiveTracking(String srtmUrl, SrtmTileServer srtm, String request) throws Exception {
		folders();
		AccountServer live = new AccountServer(new File(app.getFilesDir(), "server"), 0, 8888, 0);
		try {
			// Unlike the other tests, use_srtm3_altitude is not turned off here, and the barometer
			// is. The SRTM value is then the altitude that reaches the trackpoint and the live
			// message.
			prefs("srtm3_url", srtmUrl, "server_host", "127.0.0.1", "live_tracking", true, "user", "bob",
					"use_barometer_altitude", false);
			start();
			// The connectivity broadcast makes the service look at the network; the assertion
			// below needs it to report a mobile connection.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			ShadowLooper.idleMainLooper();
			assertTrue(deviceMessage("network", "available", "mobile"));
			command("begin", "2026-12-12-10-00", null);
			command("start", null, null);
			for (int k = 0; k < 4; k++) {
				feed(fix(47.25 + k * 0.0009, 11.25, 600));
				// The tile download and the live upload run on real threads, so each fix is
				// followed by 300 ms of wall-clock time.
				Thread.sleep(300);
			}
			// The server's request log shows the path the tile was fetched from, printed in full
			// when the check fails.
			assertTrue(srtm.getRequests().toString(), srtm.getRequests().contains(request));
			Intent point = last("STRACKS_UPDATE_TRACKPOINT");
			// column 300 of the tile at 11.25 E
			assertEquals(1300.0, point.getDoubleExtra("srtm3_alt", 0), 0.01);
			// Collects the first three live-tracking messages within the given limit. The first
			// opens the track; the third is a trackpoint whose altitude field is the SRTM 1300.0
			// instead of the 552 m GPS value.
			List<String> messages = live.awaitTrackingMessages(3, 5000);
			assertEquals("bob 1.00 trk_begin 2026-12-12-10-00", messages.get(0));
			assertTrue(messages.get(2), messages.get(2).matches("bob \\S+ trkpoint \\d+ 11\\.250000 47\\.25\\d{4} 1300\\.0 4\\.00 3\\.00 \\d+\\.\\d 0\\.0 0 -?\\d+"));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server listening into
			// the next test.
			live.stop();
		}
	}

	@Test
	public void srtmOverHttpAndLiveTracking() throws Exception {
		File tiles = Files.createTempDirectory("tiles").toFile();
		tile(new File(tiles, "N47E011.hgt.zip"), "N47E011");
		try (SrtmTileServer srtm = new SrtmTileServer(tiles)) {
			// Port 0 lets the server choose a free port, which is then built into srtm3_url.
			int port = srtm.startHttp(0);
			srtmAndLiveTracking("http://127.0.0.1:" + port + "/srtm/", srtm, "http /srtm/N47E011.hgt.zip");
		}
	}

	@Test
	public void srtmOverXs() throws Exception {
		File tiles = Files.createTempDirectory("tiles").toFile();
		tile(new File(tiles, "N47E011.hgt.zip"), "N47E011");
		try (SrtmTileServer srtm = new SrtmTileServer(tiles)) {
			// The xs: URL names only a host, so the server listens on a fixed port instead of a
			// free one.
			srtm.startXs(9668);
			srtmAndLiveTracking("xs:127.0.0.1", srtm, "xs /data/SRTM3/all/N47E011.hgt.zip");
		}
	}

	@Test
	public void srtmAltitudeWestOfGreenwich() throws IOException {
		folders();
		prefs("use_barometer_altitude", false);
		// The tile goes straight into files/srtm3, so nothing is downloaded. -11.3 lies 0.7° east
		// of -12, and 0.7 × 1200 = 840.
		tile(new File(app.getFilesDir(), "srtm3/N47W012.hgt.zip"), "N47W012");
		start();
		feed(fix(47.25, -11.3, 600));
		// column 840 of the tile from 12 W to 11 W
		assertEquals(1840.0, last("STRACKS_UPDATE_TRACKPOINT").getDoubleExtra("srtm3_alt", 0), 0.01);
	}

	@Test
	public void soundsAndSpeech() {
		folders();
		DataService data = start();
		Uri uri = Uri.parse("content://media/external/audio/media/7");
		// ShadowMediaPlayer needs media info for a data source before it can be prepared. Here it
		// is registered as a 500 ms clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(500, 0));
		command("sound", uri.toString(), "100");
		assertTrue(data.mediaPlayer.isPlaying());

		// The beep command leaves a non-empty tmp/beep1000.mp3 behind, and only its size is
		// checked.
		command("sound", "beep", "100");
		assertTrue(new File(app.getFilesDir(), "tmp/beep1000.mp3").length() > 0);

		// English is registered as available before speak, so the engine accepts the language.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		command("speak", "Total Ascent", "500 Meters");
		ShadowTextToSpeech speech = Shadow.extract(data.tts);
		// The test completes the engine's setup by calling onInit itself. The two texts handed
		// over before that are expected afterwards, in order.
		speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(List.of("Total Ascent", "500 Meters"), speech.getSpokenTextList());
	}

	@Test
	public void homeDistanceAndIndoorSimulation() throws Exception {
		folders();
		prefs("use_srtm3_altitude", false);
		// Longitude comes before latitude in the waypoint line, matching the last known location
		// set next.
		Files.write(new File(app.getFilesDir(), "WayPoints/home.wpt").toPath(), "H1 home Home 11.25000 47.25000 600.0\n".getBytes());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(47.25, 11.25, 648));
		DataService data = start();
		// Home is loaded off the main thread, so this waits up to 1 s (50 × 20 ms) for
		// homeLocation before recording.
		for (int i = 0; i < 50 && data.homeLocation == null; i++) Thread.sleep(20);
		command("begin", "2026-12-12-10-00", null);
		// The indoor start with 5.0 moves the position without GPS. Three one-second ticks at 5.0
		// each give the 15 m wheel distance asserted below.
		command("start", "indoor", "5.0");
		for (int k = 0; k < 3; k++) ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent point = last("STRACKS_UPDATE_TRACKPOINT");
		// 15 m along a 1 km circle around the last known location, which is home
		assertEquals(15.0f, point.getFloatExtra("wheel_dst", 0), 0f);
		assertEquals(159.6, point.getDoubleExtra("home_dist", 0), 0.5);
	}

	@Test
	public void gpsServicePlaysAndStops() throws Exception {
		File track = new File(app.getFilesDir(), "ride.trk");
		// a minute of points a second apart, so the replay is still running when stop comes
		dalvofen.FileStore store = new dalvofen.FileStore(track);
		store.writeHeader("ride", "Robolectric", null);
		for (int i = 0; i < 60; i++) {
			store.addPoint(1765530000000L + i * 1000L, fix(47.25 + i * 0.0001, 11.25, 600), 600, 5f, i * 11, 0, 0, 0, 0, 0);
		}
		store.close();
		ShadowAppOpsManager appOps = Shadow.extract(app.getSystemService(Context.APP_OPS_SERVICE));
		// Allows the mock-location app op for this UID and package, so the GPS service may hand
		// its replay on as locations.
		appOps.setMode(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class, new Intent(app, GpsService.class)).create();
		gps.withIntent(new Intent(app, GpsService.class).putExtra("cmd", "play").putExtra("file", track.getPath())
				.putExtra("speed", 2.0f)).startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(9662));
		// Play leaves a gps_player.trk copy in the files folder while the replay runs.
		File playFile = new File(app.getFilesDir(), "gps_player.trk");
		assertTrue(playFile.exists());
		// Start id 2 follows the play command's id 1; stop removes the copy and makes the service
		// stop itself.
		gps.withIntent(new Intent(app, GpsService.class).putExtra("cmd", "stop")).startCommand(0, 2);
		assertFalse(playFile.exists());
		assertTrue(shadowOf(gps.get()).isStoppedBySelf());
		// the replay thread ends within a point's delay; a toast it posts shows here, not in the next test
		Thread.sleep(600);
		// Runs whatever the replay thread posted to the main looper before it ended.
		ShadowLooper.idleMainLooper();
	}
}
