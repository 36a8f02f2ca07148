/*
 * Drives the ANT+ hub through scanning, connecting, value delivery, calibration, device loss and
 * shutdown under Robolectric. Sensors are registered in AntRadio before each hub is built. Owner
 * subclasses the hub so that every status line and value callback is captured in its fields. Each
 * test follows the same order: register devices, start the scan, idle the main looper so found
 * devices are reported, connect by device number, idle again, then feed listener events and idle
 * before asserting. The assertions only see results after the main looper has run.
 */
package com.cyratia.share1.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.sensor.power.BikeController;
import app.sensor.power.PedalEventListener;
import app.sensor.power.PedalSide;
import app.sensor.power.PowerDataState;
import app.sensor.power.PowerEventListener;
import app.sensor.power.SampleListener;
import app.sensor.power.ValueListener;
import defines.BatteryStatus;
import defines.ConnectResult;
import defines.StatusMessage;
import plugin.AntRadio;
import plugin.EventCallback;
import sensors.CadenceSensor;
import sensors.CalibrationValueListener;
import sensors.HeartRateSensor;
import sensors.TemperatureSensor;

/**
 * The ANT+ hub as DataService drives it (ant_start = startScan("all"), ant_connect, ant_pwr_calibrate,
 * ant_pwr_auto_zero), with devices registered in the plugin stand-in. The hub's owner here records what
 * DataService's AntListener would receive.
 */
@RunWith(RobolectricTestRunner.class)
public class AntSensorHubTest {

	/**
	 * Overrides the hub's output methods. Status lines pile up in arrival order, while each float
	 * field keeps only the last value its callback wrote. The temperature, speed, distance and
	 * calorie callbacks drop their values.
	 */
	static final class Owner extends AntSensorHub {
		final List<String> status = new ArrayList<>();
		float heartRate, power, cadence, time, pedal;

		Owner(Context context) {
			super(context);
		}

		@Override public void sendStatus(String type, int device, String state, String reason) {
			// Joins type, device number, state and reason with single spaces, so an empty reason
			// leaves a trailing space, as in the "scanning " and "device " checks.
			status.add(type + " " + device + " " + state + " " + reason);
		}
		@Override public void onDeviceSeen(long count, int value) { heartRate = value; }
		@Override public void onPower(float value) { power = value; }
		@Override public void onCadence(float value) { cadence = value; }
		@Override public void onTime(float value) { time = value; }
		@Override public void onHeartRate(float value) { pedal = value; }
		@Override public void onTemperature(float value) { }
		@Override public void onSpeed(float value) { }
		@Override public void onDistance(float value) { }
		@Override public void onCalories(float value) { }
	}

	/**
	 * Rebuilt in setUp for every test after AntRadio has been cleared, so no connection carries
	 * over between tests.
	 */
	Owner hub;
	HeartRateSensor hr;
	BikeController pwr;

	@Before
	public void setUp() {
		// AntRadio is used through static calls, so its registrations outlive a test unless
		// cleared here; without this, an earlier test's devices would appear in this scan.
		AntRadio.clear();
		// register hands back the sensor, so the test keeps a handle to feed events into the
		// device the hub will find as number 4711.
		hr = AntRadio.register(new HeartRateSensor(4711, "HRM"));
		pwr = AntRadio.register(new BikeController(815, "PWR"));
		hub = new Owner(RuntimeEnvironment.getApplication());
	}

	/**
	 * Two idles are needed: the first lets the "all" scan report the registered devices, and the
	 * second completes both connect requests.
	 */
	void startAndConnect() {
		hub.startScan("all");
		ShadowLooper.idleMainLooper();
		hub.connectHrate("4711");
		hub.connectPower("815");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void scanConnectsHeartRateAndPowerAndDeliversValues() {
		startAndConnect();
		// The scanning line carries the hub's own instanceId as its device number rather than a
		// sensor number.
		assertTrue(hub.status.contains("ant_hrate " + hub.instanceId + " scanning "));
		assertTrue(hub.status.contains("ant_hrate 4711 device "));
		assertTrue(hub.status.contains("ant_power 815 device "));
		// TRACKING is the reason part of a successful connect; the device lines checked just
		// before it have an empty reason.
		assertTrue(hub.status.contains("ant_hrate 4711 connected TRACKING"));
		assertTrue(hub.status.contains("ant_power 815 connected TRACKING"));

		// Of these arguments only the third, 142, is checked afterwards, through the heartRate
		// field.
		hr.feed(PowerEventListener.class, l -> l.onEvent(1000L, EnumSet.noneOf(PowerDataState.class), 142, 77L, PowerDataState.LIVE_DATA));
		pwr.feed(SampleListener.class, l -> l.onSample(1000L, PedalSide.LEFT, new BigDecimal("251.5")));
		pwr.feed(PedalEventListener.class, l -> l.onPedalEvent(1000L, PedalSide.RIGHT, 52));
		// All three values reach Owner only after this idle.
		ShadowLooper.idleMainLooper();
		assertEquals(142f, hub.heartRate, 0f);
		assertEquals(251.5f, hub.power, 0f);
		assertEquals(52f, hub.pedal, 0f);

		// A scan started again (ant_start once more) drops the connection first.
		hub.startHrateScan();
		// The disconnect is already recorded without idling, so restarting the heart-rate scan
		// releases the old connection synchronously.
		assertTrue(hub.status.contains("ant_hrate 4711 disconnected "));
		assertNull(hub.hrateConnection);
	}

	@Test
	public void calibrationAndAutoZeroAnswer() {
		// Before any scan there is no power connection, so auto-zero answers at once with device 0
		// and reason "not connected" as the very first status line. Manual calibration reports the
		// same case through a toast instead.
		hub.autoZero();
		assertEquals("ant_power 0 auto_zero_on not connected", hub.status.get(0));
		hub.manualCalibration();
		assertEquals("Manual Calibration: not connected.", ShadowToast.getTextOfLatestToast());

		startAndConnect();
		// Setting calibrationAnswer to FAIL makes the device refuse calibration while auto-zero
		// still answers SUCCESS, so the two results can be told apart.
		pwr.calibrationAnswer = StatusMessage.FAIL;
		hub.manualCalibration();
		hub.autoZero();
		// Both answers arrive only once the main looper runs, hence the idle before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(hub.status.contains("ant_power 815 calibration FAIL"));
		assertTrue(hub.status.contains("ant_power 815 auto_zero_on SUCCESS"));
	}

	@Test
	public void lostDeviceIsReleasedAndFailuresAreReported() {
		startAndConnect();
		// Removing a connected sensor makes the hub report state DEAD and null its connection
		// field.
		AntRadio.remove(hr);
		ShadowLooper.idleMainLooper();
		assertTrue(hub.status.contains("ant_hrate 4711 state DEAD"));
		assertNull(hub.hrateConnection);
		// Events fed to the released sensor must not reach Owner, so heartRate stays at its
		// initial 0.
		hr.feed(PowerEventListener.class, l -> l.onEvent(0L, EnumSet.noneOf(PowerDataState.class), 99, 1L, PowerDataState.LIVE_DATA));
		ShadowLooper.idleMainLooper();
		assertEquals(0f, hub.heartRate, 0f);

		// Found, then gone before the connect request: the connect fails with the scan's number.
		HeartRateSensor other = AntRadio.register(new HeartRateSensor(12, "HRM2"));
		// This idle lets the scan see device 12 before it is removed, so the later connect targets
		// a device the hub has found.
		ShadowLooper.idleMainLooper();
		AntRadio.remove(other);
		hub.connectHrate("12");
		ShadowLooper.idleMainLooper();
		assertTrue(hub.status.contains("ant_hrate 12 connect_failed SEARCH_TIMEOUT"));

		// Power meter battery: reported once per scanTimeout, time as h:mm:ss.
		pwr.feed(EventCallback.class, l -> l.onBatteryStatus(3725L, new BigDecimal("2.95"), BatteryStatus.LOW, 1));
		pwr.feed(EventCallback.class, l -> l.onBatteryStatus(3726L, new BigDecimal("2.95"), BatteryStatus.LOW, 1));
		ShadowLooper.idleMainLooper();
		// 3725 seconds is 1 h 2 min 5 s, printed as 1:02:05, and the voltage 2.95 appears as 3.0
		// V.
		assertTrue(hub.status.contains("ant_power 815 battery Status: LOW;Voltage: 3.0 V;Time: 1:02:05"));
		// The second battery event, one second later, is dropped, so exactly one battery line
		// exists.
		assertEquals(1, hub.status.stream().filter(s -> s.contains(" battery ")).count());

		// The adapter goes away: every scan reports stopped and is cleared.
		AntRadio.stopScans(ConnectResult.OTHER_FAILURE);
		// A failure raised for all scans is passed on as a stopped line with device 0 and the
		// failure's name, and the scan fields are set to null.
		ShadowLooper.idleMainLooper();
		assertTrue(hub.status.contains("ant_power 0 stopped OTHER_FAILURE"));
		assertNull(hub.powerScan);
		assertNull(hub.cadenceScan);
	}

	@Test
	public void cadenceAndTemperatureSensors() {
		// Registered after setUp has built the hub but before its scan starts, so the scan finds
		// these two as well.
		CadenceSensor cad = AntRadio.register(new CadenceSensor(33, "CAD"));
		TemperatureSensor tmp = AntRadio.register(new TemperatureSensor(44, "TMP"));
		hub.startScan("all");
		ShadowLooper.idleMainLooper();
		hub.connectCadence("33");
		hub.connectTemperature("44");
		ShadowLooper.idleMainLooper();
		assertTrue(hub.status.contains("ant_cadence 33 connected TRACKING"));
		assertTrue(hub.status.contains("ant_temperature 44 connected TRACKING"));

		cad.feed(ValueListener.class, l -> l.onValue(0L, new BigDecimal("88")));
		tmp.feed(CalibrationValueListener.class, l -> l.onCalibrationValue(0L, new BigDecimal("39.5")));
		ShadowLooper.idleMainLooper();
		assertEquals(88f, hub.cadence, 0f);
		assertEquals(22f, hub.time, 0f);

		hub.reportStatus();
		assertTrue(hub.status.contains("ant_cadence 33 connected TRACKING"));
		// stopAllScans releases both connections at once, each reported as disconnected with an
		// empty reason and without a looper idle.
		hub.stopAllScans();
		assertTrue(hub.status.contains("ant_temperature 44 disconnected "));
		assertTrue(hub.status.contains("ant_cadence 33 disconnected "));
	}
}
