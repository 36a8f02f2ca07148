/*
 * Drives DataService through its command intents with AntRadio holding two devices in range, a
 * heart-rate sensor with id 4711 and a power controller with id 815, and checks the device
 * messages and trackpoint broadcasts it answers with. setUp registers the two devices before each
 * test. antStartAndConnect then commits the preferences, installs the ANT packages, creates the
 * service, scans and connects, in that order. Each test builds on that sequence, apart from the
 * one that leaves the packages out.
 */
package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.sensor.power.BikeController;
import app.sensor.power.PedalSide;
import app.sensor.power.PowerDataState;
import app.sensor.power.PowerEventListener;
import app.sensor.power.SampleListener;
import defines.StatusMessage;
import plugin.AntRadio;
import sensors.HeartRateSensor;

/** ANT+ sensors through DataService's intents, with the plugin stand-in's devices in range. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceAntTest extends DataServiceHarness {
	/**
	 * Registered afresh in setUp; the tests push readings into them with feed and set answers on
	 * them such as calibrationAnswer.
	 */
	HeartRateSensor hr;
	BikeController pwr;

	@Before
	public void setUp() throws Exception {
		// Cleared first so that no device registered by an earlier test is still in range.
		AntRadio.clear();
		hr = AntRadio.register(new HeartRateSensor(4711, "HRM"));
		pwr = AntRadio.register(new BikeController(815, "PWR"));
	}

	void installAnt() {
		// Without these three packages on the package manager, start alone ends in the
		// ADAPTER_NOT_DETECTED report that withoutAntPackagesAdapterNotDetected checks.
		for (String name : new String[] {"com.dsi.ant.plugins.antplus", "com.dsi.ant.service.socket", "com.dsi.ant.server"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	void start() {
		// The service is only created; idling the main looper runs whatever is queued there before
		// the first command is sent.
		service = Robolectric.buildService(DataService.class, new Intent(app, DataService.class)).create();
		ShadowLooper.idleMainLooper();
	}

	void antStartAndConnect() {
		// The heart-rate device is the one stored from an earlier run: found, it is connected at once.
		app.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("ant_hrate_connect_name", "4711")
				.putBoolean("use_srtm3_altitude", false).commit();
		installAnt();
		start();
		command("ant_start", "all", null);
		assertTrue(deviceMessage("ant_hrate", "4711", "device", ""));
		assertTrue(deviceMessage("ant_power", "815", "device", ""));
		// The power meter is picked from the scan's list.
		command("ant_connect", "power", "815");
		assertTrue(deviceMessage("ant_hrate", "4711", "connected", "TRACKING"));
		assertTrue(deviceMessage("ant_power", "815", "connected", "TRACKING"));
	}

	@Test
	public void antStartConnectsAndValuesReachTrackpoint() {
		antStartAndConnect();
		// The heart-rate sensor delivers its reading through a PowerEventListener callback; 142 is
		// the value expected later as hrt.
		hr.feed(PowerEventListener.class, l -> l.onEvent(1000L, EnumSet.noneOf(PowerDataState.class), 142, 77L, PowerDataState.LIVE_DATA));
		pwr.feed(SampleListener.class, l -> l.onSample(1000L, PedalSide.LEFT, new BigDecimal("251.5")));

		// A GPS fix is what produces a STRACKS_UPDATE_TRACKPOINT broadcast; idling 1000 ms lets it
		// go out, and the last one carries the latest sensor values.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(47.25);
		location.setLongitude(11.25);
		location.setAccuracy(4.0f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

		List<Intent> points = broadcasts("STRACKS_UPDATE_TRACKPOINT");
		assertFalse(points.isEmpty());
		Intent point = points.get(points.size() - 1);
		assertEquals(142, point.getIntExtra("hrt", 0));
		// the power average rounds to whole watts
		assertEquals(252, point.getIntExtra("pwr", 0));
	}

	@Test
	public void calibrationAndAutoZeroAnswer() {
		antStartAndConnect();
		// Only the calibration answer is set to FAIL, so auto-zero still reports SUCCESS.
		pwr.calibrationAnswer = StatusMessage.FAIL;
		command("ant_pwr_calibrate", "", null);
		command("ant_pwr_auto_zero", "", null);
		assertTrue(deviceMessage("ant_power", "815", "calibration", "FAIL"));
		assertTrue(deviceMessage("ant_power", "815", "auto_zero_on", "SUCCESS"));
	}

	@Test
	public void withoutAntPackagesAdapterNotDetected() {
		// installAnt is skipped, so the adapter report carries device id 0, and the heart-rate
		// sensor registered in setUp is never reported even though it is in range.
		start();
		assertTrue(deviceMessage("ant_hrate", "0", "stopped", "ADAPTER_NOT_DETECTED"));
		assertFalse(deviceMessage("ant_hrate", "4711", "device", ""));
		// the ANT+ dialog's status update then finds no ANT+ to ask and does not throw
		command("ant_update", "", null);
	}
}
