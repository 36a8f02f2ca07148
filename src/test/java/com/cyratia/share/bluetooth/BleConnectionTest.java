/*
 * Robolectric tests of the BLE sensor path. connect creates a BluetoothLeService subclass, routes
 * binding to it, and has a Recorder connect to a fixed address; the shadow GATT then offers the
 * given services and reports a connection. feed pushes data by calling the GATT callback directly,
 * and await idles the main looper until a condition holds. The tests cover heart rate values with
 * a wanted disconnect, a battery read, an unexpected drop with reconnect, a failed connect, and
 * power values with a calibration exchange.
 */
package com.cyratia.share.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.ble.scan.GattUuids;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sensors through BleConnection, BluetoothLeService, GattCallback and GattEventReceiver, with
 * Robolectric's Bluetooth shadows as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {

	static final String ADDR = "C0:FF:EE:00:00:01";

	/** Stands where DataService's BluetoothListener stands: it keeps what the connection reports. */
	static class Recorder extends BleConnection {
		/**
		 * Copy-on-write lists let entries be added from any thread while the test thread reads
		 * them.
		 */
		final List<String> data = new CopyOnWriteArrayList<>();
		final List<String> states = new CopyOnWriteArrayList<>();
		final List<String> errors = new CopyOnWriteArrayList<>();
		Recorder(Context context, String type) { super(context, type); }
		/**
		 * Null values are dropped; others are joined with spaces, such as hrt 72.
		 */
		@Override public void onData(String[] values) { if (values != null) data.add(String.join(" ", values)); }
		@Override public void onError(String s) { errors.add(s); }
		/**
		 * Each state is stored as state, name and address, such as connected HRM-Pro
		 * C0:FF:EE:00:00:01.
		 */
		@Override public void onConnectionState(String name, String addr, String state, String extra) { states.add(state + " " + name + " " + addr); }
		/**
		 * Log lines are discarded.
		 */
		@Override public void log(String s) { }
	}

	BluetoothLeService service;
	Recorder conn;

	/**
	 * Tries up to 400 times with 25 ms sleeps, about 10 s, idling the main looper each time; null
	 * and Boolean.FALSE count as not yet, and any other value is returned.
	 */
	static <T> T await(Supplier<T> s) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = s.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		throw new AssertionError("timed out");
	}

	static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
		// Every characteristic made here gets one descriptor, with
		// BluetoothLeService.descriptorUuid and write permission.
		c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothLeService.descriptorUuid), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c);
		return c;
	}

	static BluetoothGattService gattService(String shortUuid) {
		// Puts a 16-bit UUID into the Bluetooth base UUID, so 180d becomes
		// 0000180d-0000-1000-8000-00805f9b34fb.
		return new BluetoothGattService(UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	/**
	 * Connects a sensor of the given type as the app does (bind, then connect after the bind), lets
	 * the device answer with the given services, and waits until the connection finds its data.
	 */
	BluetoothGatt connect(String type, Class<? extends BluetoothLeService> serviceClass, String name, BluetoothGattService... services) {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter.getRemoteDevice(ADDR)).setName(name);
		service = Robolectric.buildService(serviceClass).create().get();
		// bindService for this class returns the created service's binder, so the connection binds
		// to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), service.onBind(new Intent()));
		conn = new Recorder(app, type);
		// registerReceiver comes before connect, so events the service sends while connecting can
		// reach the Recorder.
		conn.registerReceiver();
		conn.connect(ADDR);
		// Waits until the service holds a GATT handle, which the shadows below act on.
		BluetoothGatt gatt = await(() -> service.gatt);
		for (BluetoothGattService s : services) {
			// Services are added before the connection change, so the discovery that follows can
			// find them, and each characteristic is allowed to notify.
			shadowOf(gatt).addDiscoverableService(s);
			for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadowOf(gatt).allowCharacteristicNotification(c);
		}
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// The test waits for the available state, after which the connection is ready for data.
		await(() -> conn.states.contains("available " + name + " " + ADDR));
		return gatt;
	}

	static void feed(BluetoothGatt gatt, BluetoothGattCharacteristic c, int... bytes) {
		byte[] b = new byte[bytes.length];
		// Ints are narrowed to bytes, so values above 127, such as 0xE8, keep their low 8 bits.
		for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
		c.setValue(b);
		// Calling the callback directly delivers the value at once, without going through the
		// device shadow.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
	}

	@Test
	public void heartRateReachesTheConnectionAndDisconnectEndsIt() {
		BluetoothGattService hr = gattService("180d");
		BluetoothGattCharacteristic hrm = characteristic(hr, GattUuids.HEART_RATE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		BluetoothGatt gatt = connect("hrt", Bluetooth.HrateLeService.class, "HRM-Pro", hr);
		// The first state is connected and available follows, so states holds those two before any
		// disconnect.
		assertEquals("connected HRM-Pro " + ADDR, conn.states.get(0));
		assertEquals(1, conn.getConnectCount());
		feed(gatt, hrm, 0x00, 72);
		// RR intervals in 1/1024 s: 819 and 840 become 800 and 820 ms
		feed(gatt, hrm, 0x10, 75, 0x33, 0x03, 0x48, 0x03);
		await(() -> conn.data.size() == 2);
		// Both frames reach data in order; the second carries RR values as well as the rate.
		assertEquals(List.of("hrt 72", "hrt 75 800 820"), conn.data);

		conn.disconnect();
		// disconnect drops the link at once, before the device confirms.
		assertTrue(!shadowOf(gatt).isConnected());
		// the device confirms: a wanted disconnect is reported, not retried
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 2 follows connected and available; the device name is then cleared to empty.
		assertEquals("disconnected HRM-Pro " + ADDR, conn.states.get(2));
		assertEquals("", conn.getDeviceName());
		// The device still has one GATT, so no reconnect was made.
		assertEquals(1, shadowOf(gatt.getDevice()).getBluetoothGatts().size());
	}

	@Test
	public void batteryReadUnexpectedDisconnectAndFailedConnect() {
		BluetoothGattService hr = gattService("180d");
		characteristic(hr, GattUuids.HEART_RATE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		BluetoothGattService bs = gattService("180f");
		BluetoothGattCharacteristic battery = characteristic(bs, GattUuids.BATTERY, BluetoothGattCharacteristic.PROPERTY_READ);
		BluetoothGatt gatt = connect("hrt", Bluetooth.HrateLeService.class, "HRM-Pro", hr, bs);
		battery.setValue(new byte[] {87});
		// The read returns the value set just above, which arrives as bat 87.
		conn.readCharacteristic("battery");
		await(() -> conn.data.contains("bat 87"));

		// the sensor drops out: the service closes the handle and connects again after a second
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		// The old handle is closed as soon as the drop is reported.
		assertTrue(shadowOf(gatt).isClosed());
		// Waits until the service holds a handle other than the closed one.
		BluetoothGatt again = await(() -> service.gatt != gatt ? service.gatt : null);
		assertEquals(ADDR, again.getDevice().getAddress());
		// Only connected and available are recorded; the drop adds no state.
		assertEquals(2, conn.states.size());

		// that attempt fails with status 133: an error, no retry
		shadowOf(again.getDevice()).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		// The failure arrives as an error naming the status, and the new handle is closed as well.
		await(() -> conn.errors.contains("Connect Failed (133)"));
		assertTrue(shadowOf(again).isClosed());
	}

	@Test
	public void powerMeterValuesAndCalibration() {
		BluetoothGattService cp = gattService("1818");
		BluetoothGattCharacteristic measurement = characteristic(cp, GattUuids.POWER, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		BluetoothGattCharacteristic control = characteristic(cp, GattUuids.CALIBRATION,
			BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
		BluetoothGatt gatt = connect("pwr", Bluetooth.PowerLeService.class, "PM-1", cp);
		// flags: pedal balance, accumulated torque (320/32 = 10), crank revolutions 1000 at 2048/1024 s
		feed(gatt, measurement, 0x25, 0x00, 250, 0x00, 100, 0x40, 0x01, 0xE8, 0x03, 0x00, 0x08);
		// The whole frame yields one data line, matched here in full.
		await(() -> conn.data.contains("pwr 250 100 10 -1 -1 1000 2000"));

		// a second after discovery the control point's indications are enabled
		await(() -> shadowOf(gatt).getLatestWrittenBytes()[0] == 0x02);
		// bt_control: the op code goes to the control point, the device answers by indication
		conn.writeCalibration(0x0c);
		// Waits for a write of a single byte, the op code alone.
		await(() -> shadowOf(gatt).getLatestWrittenBytes().length == 1);
		assertEquals(0x0c, shadowOf(gatt).getLatestWrittenBytes()[0]);
		// The indication fed back on the control point comes out as one cal line with its three
		// bytes in hex, 0x20 0x0c 0x01 giving 200C01.
		feed(gatt, control, 0x20, 0x0c, 0x01);
		await(() -> conn.data.contains("cal 200C01"));
	}
}
