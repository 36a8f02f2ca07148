/*
 * Connects a Bluetooth LE heart-rate sensor through DataService's bt_connect and bt_disconnect
 * commands, with Robolectric's adapter, device and GATT shadows playing the remote side. btConnect
 * builds the standard heart-rate service and registers the HrateLeService binder for bindService.
 * It then creates DataService and waits until a GATT exists before giving it the service to
 * discover. The tests then drive connection changes and characteristic notifications by hand, and
 * read the results from device messages and trackpoint broadcasts. Callbacks run off the main
 * thread, so each check is polled through await.
 */
package com.cyratia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ble.scan.GattUuids;
import com.cyratia.share.bluetooth.Bluetooth;
import com.cyratia.share.bluetooth.BluetoothLeService;

/** A Bluetooth LE heart-rate sensor through DataService's intents, with Robolectric's Bluetooth shadows as the device. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceBleTest extends DataServiceHarness {
	/**
	 * The same address is passed to getRemoteDevice, sent with bt_connect and expected back in the
	 * bt_hrate device messages.
	 */
	static final String ADDR = "C0:FF:EE:00:00:02";

	/** The GATT callbacks and the notification enabler run off the main thread: idle and wait. */
	static void await(BooleanSupplier s) {
		// Polls up to 400 times, 25 ms apart, so a condition has about 10 s to become true before
		// the test fails.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (s.getAsBoolean()) return;
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Each int is cast to a byte, so values above 127, such as heart rates, arrive as the same bit
	 * pattern; the callback is called directly on the test thread.
	 */
	static void feed(BluetoothGatt gatt, BluetoothGattCharacteristic c, int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
		c.setValue(b);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	/**
	 * Each call simulates a new fix, so polling it inside await produces fresh trackpoints; it
	 * returns null if no STRACKS_UPDATE_TRACKPOINT broadcast was sent.
	 */
	Intent trackpoint() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(47.25);
		location.setLongitude(11.25);
		location.setAccuracy(4.0f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("STRACKS_UPDATE_TRACKPOINT".equals(intent.getAction())) last = intent;
		}
		return last;
	}

	/**
	 * Set by btConnect; the tests feed hrm and read cccd to see whether notifications were
	 * enabled.
	 */
	BluetoothDevice device;
	BluetoothGattCharacteristic hrm;
	BluetoothGattDescriptor cccd;

	/** The device, the standard heart-rate service with its measurement, and DataService started; then bt_connect hrt. */
	BluetoothGatt btConnect() {
		app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).commit();
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDR);
		shadowOf(device).setName("HRM-Dual");
		// The service is created here and its binder registered, so that when DataService binds
		// HrateLeService it receives this instance.
		BluetoothLeService hrService = Robolectric.buildService(Bluetooth.HrateLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Bluetooth.HrateLeService.class), hrService.onBind(new Intent()));
		BluetoothGattService hr = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		hrm = new BluetoothGattCharacteristic(UUID.fromString(GattUuids.HEART_RATE), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// The client configuration descriptor is what the enabler writes ENABLE_NOTIFICATION_VALUE
		// into; its value stays null until then.
		cccd = new BluetoothGattDescriptor(UUID.fromString(BluetoothLeService.descriptorUuid), BluetoothGattDescriptor.PERMISSION_WRITE);
		hrm.addDescriptor(cccd);
		hr.addCharacteristic(hrm);

		service = Robolectric.buildService(DataService.class, new Intent(app, DataService.class)).create();
		ShadowLooper.idleMainLooper();
		command("bt_connect", "hrt", ADDR);
		// The GATT exists only once DataService has called connectGatt, so the service and the
		// notification permission can be added only after this wait.
		await(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(gatt).addDiscoverableService(hr);
		shadowOf(gatt).allowCharacteristicNotification(hrm);
		return gatt;
	}

	@Test
	public void btConnectHeartRateReachesTrackpointAndBtDisconnectEndsIt() {
		BluetoothGatt gatt = btConnect();
		// A successful connection, delivered through the GATT callback, is what leads to the
		// available and connected messages.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		await(() -> deviceMessage("bt_hrate", "HRM-Dual", "available", ADDR));
		assertTrue(deviceMessage("bt_hrate", "HRM-Dual", "connected", ADDR));
		// notifications are enabled from a background task
		await(() -> cccd.getValue() != null);
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());

		feed(gatt, hrm, 0x00, 72);
		await(() -> trackpoint().getIntExtra("hrt", 0) == 72);
		assertFalse(trackpoint().hasExtra("hrvt"));
		// RR intervals in 1/1024 s: 819 and 840 become 800 and 820 ms; the first one goes to the HRV window
		feed(gatt, hrm, 0x10, 75, 0x33, 0x03, 0x48, 0x03);
		await(() -> trackpoint().getIntExtra("hrt", 0) == 75);
		assertEquals(800, trackpoint().getIntExtra("hrvt", 0));

		// After bt_disconnect the GATT is no longer connected, but the disconnected message only
		// follows the callback simulated next.
		command("bt_disconnect", "hrt", null);
		assertFalse(shadowOf(gatt).isConnected());
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		await(() -> deviceMessage("bt_hrate", "HRM-Dual", "disconnected", ADDR));
		// the heart rate is cleared with the connection
		assertFalse(trackpoint().hasExtra("hrt"));
	}

	@Test
	public void failedConnectIsReportedAsError() {
		BluetoothGatt gatt = btConnect();
		// Status 133 arrives together with STATE_DISCONNECTED, and the number appears in the error
		// text; the sensor name is empty in that message.
		shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		await(() -> deviceMessage("bt_hrate", "", "error", "Connect Failed (133)"));
		assertTrue(shadowOf(gatt).isClosed());
		// the heart-rate listener gives the sensor up: it unbinds the service
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
