/*
 * Bound Android service that keeps one Bluetooth LE GATT connection and reports what happens on it
 * through broadcast intents. A client gets the instance with getService on the binder from onBind,
 * calls connect with an address and an id, then startNotification on the characteristics it wants.
 * broadcastUpdate turns a characteristic value into a short text with a type prefix such as "hrt",
 * "pwr" or "cad" and sends it as ACTION_DATA_AVAILABLE. Every broadcast carries scanFilter as
 * EXTRA_TYPE and deviceId as EXTRA_ID, so receivers can tell apart several such services.
 * Unbinding or destroying the service closes the connection.
 */
package com.cyratia.share.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.ble.scan.BleDefaults;
import app.ble.scan.GattUuids;
import app.stats.BackgroundTask;
import app.util.BitmapTinter;

import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {

	static final byte[] INDICATION_VALUE = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
	static final byte[] NOTIFICATION_VALUE = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;

	public final static String batteryUuid = GattUuids.BATTERY;
	public final static String temperatureUuid = GattUuids.TEMPERATURE;
	public final static String heartRateUuid = GattUuids.HEART_RATE;
	public final static String powerUuid = GattUuids.POWER;
	public final static String calibrationUuid = GattUuids.CALIBRATION;
	public final static String cadenceUuid = GattUuids.CADENCE;
	public final static String fitnessUuid = GattUuids.FITNESS;
	// changes of this characteristic (the power control point's responses) are logged
	public final static String TRACE_UUID = calibrationUuid;
	/**
	 * Extra key under which the broadcasts put their formatted text.
	 */
	public final static String KEY_DATA = "EXTRA_DATA";
	/**
	 * Descriptor that writeDescriptor looks up on a characteristic before writing its value.
	 */
	public final static String descriptorUuid;

	static {
		// loads BleDefaults before the descriptor uuid is set
		int defaultValue = BleDefaults.DEFAULT_VALUE;
		descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
	}


	/**
	 * Created in onCreate and handed out by onBind; getService relies on it to reach this
	 * instance.
	 */
	LocalBinder binder;
	BluetoothAdapter adapter;
	BluetoothGatt gatt;
	BluetoothGattCallback gattCallback;
	/**
	 * Set by connect to the device resolved from the address, or null when that lookup fails.
	 */
	BluetoothDevice device = null;
	String address = "";
	/**
	 * connect reuses the open gatt only when the requested address equals this value.
	 */
	String lastAddress = "";
	boolean autoConnect = false;
	/**
	 * Sent as EXTRA_TYPE on each broadcast and shown in every forwarded log line.
	 */
	String scanFilter = "any";
	/**
	 * Reset by writeDescriptor before its retry loop, and the loop stops as soon as it reads true.
	 */
	boolean descriptorWritten = false;
	int writeAttempts = 0;
	boolean ready = false;

	int counter = 0;
	int retryCount = 0;
	/**
	 * Sent as EXTRA_ID on each broadcast; set on every connect call.
	 */
	int deviceId = 0;
	/**
	 * When set, log lines are also passed to its onNotify, not only to the system log.
	 */
	BitmapTinter logSink = null;


	/**
	 * Works only with the binder this service returns from onBind; any other IBinder type fails
	 * the cast.
	 */
	public static BluetoothLeService getService(IBinder binder) {
		return ((LocalBinder) binder).service;
	}

	/**
	 * Every branch sends one ACTION_DATA_AVAILABLE intent with EXTRA_BYTES holding the raw hex,
	 * and each known UUID also adds an EXTRA_DATA string. Fields a packet leaves out are reported
	 * as -1 in the "fit" and "pwr" strings and as 0 in the "cad" string.
	 */
	final void broadcastUpdate(BluetoothGattCharacteristic characteristic) {
		Intent i = new Intent("ACTION_DATA_AVAILABLE");
		i.putExtra("EXTRA_TYPE", scanFilter);
		i.putExtra("EXTRA_ID", deviceId);

		int flag, offset = 0;
		String s = "";
		byte[] bytes = characteristic.getValue();
		String bString = new String("");
		if (bytes != null) {
			// Each byte becomes two hex digits and a space, so bytes 0x16, 0x4B give "16 4B ".
			for (byte b : bytes) {
				bString += String.format("%02X ", b);
			}
		}

		String uuid = characteristic.getUuid().toString();
		i.putExtra("EXTRA_BYTES", bString);

		// The first three bytes are joined as hex; values 0x01, 0x20, 0x03 give "cal 012003",
		// which is also logged.
		if (uuid.equals(calibrationUuid)) {
			int x1, x2, x3;
			x1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			x2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
			x3 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
			s = String.format("cal %02X%02X%02X", x1, x2, x3);
			log(s);
			i.putExtra("EXTRA_DATA", s);
			sendBroadcast(i);
			return;
		} else if (uuid.equals(batteryUuid)) {
			int x = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			s = String.format("bat %d", x);
			i.putExtra("EXTRA_DATA", s);
			sendBroadcast(i);
			return;
		} else if (uuid.equals(fitnessUuid)) {
			int value = 0;
			flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
			// the field after the flags is always present and not read
			offset += 2;
			int avgSpeed = -1;
			// Fields whose value is kept only in value are read so that offset advances; value is
			// overwritten and never sent.
			if ((flag & 0x0001) != 0) {
				avgSpeed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
			}
			if ((flag & 0x0002) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
			}
			int distance = -1;
			if ((flag & 0x0004) != 0) {
				distance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
			}
			if ((flag & 0x0008) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
			}
			int t = -1;
			if ((flag & 0x0010) != 0) {
				// 3 byte little endian value
				int b0 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
				int b1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
				int b2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
				// Bytes 0x10, 0x02, 0x00 give 0x000210, that is 528; with only bit 0x0010 set the
				// result is "fit 528 -1 -1 -1".
				t = (b2 << 16) + (b1 << 8) + b0;
			}
			if ((flag & 0x0020) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
				offset += 2;
			}
			int avgPace = -1;
			if ((flag & 0x0040) != 0) {
				avgPace = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
				offset += 2;
			}
			if ((flag & 0x0080) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
				offset += 2;
			}

			// This flag covers three fields of 2, 2 and 1 bytes, so offset moves 5 in total.
			if ((flag & 0x0100) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
			}
			if ((flag & 0x0200) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
			}
			if ((flag & 0x0400) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
			}
			if ((flag & 0x0800) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
			}
			if ((flag & 0x1000) != 0) {
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
			}
			s = "fit " + t + " " + avgSpeed + " " + avgPace + " " + distance;
			i.putExtra("EXTRA_DATA", s);
			sendBroadcast(i);
			return;
		} else if (uuid.equals(temperatureUuid)) {
			// Bit 0x01 marks the reading as Fahrenheit, and bit 0x02 adds a 7-byte time stamp
			// after it.
			flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset++;
			// The four bytes are read as an IEEE-11073 FLOAT (exponent and mantissa).
			float t = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_FLOAT, offset);
			offset += 4;
			if ((flag & 0x01) != 0) {
				// Fahrenheit becomes Celsius, for example 98.6 becomes 37.0.
				t = (5.0f * (t - 32.0f)) / 9.0f;
			}
			// The time stamp is only stepped over, since nothing after it is read.
			if ((flag & 0x02) != 0) {
				// time stamp
				int value;
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
				value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
			}
			log("tmp = " + t);
			// The result is in hundredths of a degree: 37.0 becomes 3700.5, cast to 3700, sent as
			// "tmp 3700".
			t = t * 100 + 0.5f;
			s = String.format("tmp %d", (int) t);
			log("s   = " + s);
			i.putExtra("EXTRA_DATA", s);
			sendBroadcast(i);
			return;
		} else if (uuid.equals(heartRateUuid)) {
			// Bit 0x01 makes the rate 16 bits wide, and bit 0x08 adds a 2-byte energy field that
			// is skipped.
			flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset += 1;
			final int heartRate;
			// Rate Value
			if ((flag & 0x01) != 0) {
				heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
			} else {
				heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
			}
			// Energy Expended
			if ((flag & 0x08) != 0) {
				int energyExpended = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
			}
			s = String.format("hrt %d", heartRate);
			// RR-Interval
			while (offset < bytes.length - 1) {
				// The loop runs while at least two bytes remain, and each pair is one interval in
				// 1/1024 s.
				int rr = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				// Converts to milliseconds with rounding: 1024 becomes 1000.
				rr = (int) (rr / 1.024f + 0.5f);
				s += " " + rr;
				offset += 2;
			}
			i.putExtra("EXTRA_DATA", s);
			sendBroadcast(i);
			return;
		} else if (uuid.equals(powerUuid)) {
			int nominalPower, pedalBalance, accumulatedTorque, wheelRevTime, crankRev, crankRevTime;
			long wheelRev;
			// The power value always follows the 2-byte flags; the optional fields are then read
			// in order for bits 0x0001, 0x0004, 0x0010 and 0x0020.
			flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
			nominalPower = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
			offset += 2;
			wheelRev = -1;
			pedalBalance = -1;
			if ((flag & 0x0001) != 0) {
				pedalBalance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
				offset += 1;
			}
			accumulatedTorque = -1;
			if ((flag & 0x0004) != 0) {
				// Raw torque is divided by 32 and rounded, so 320 becomes 10.
				accumulatedTorque = (int) ((float) characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset) / 32f + 0.5f);
				offset += 2;
			}
			wheelRevTime = -1;
			if ((flag & 0x0010) != 0) {
				wheelRev = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
				offset += 4;
				// Wheel event time is divided by 2.048, so 2048 becomes 1000.
				wheelRevTime = (int) ((float) characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset) / 2.048f + 0.5f);
				offset += 2;
			}
			crankRev = -1;
			crankRevTime = -1;
			if ((flag & 0x0020) != 0) {
				crankRev = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				// Crank revolutions and crank time are read at offset and offset + 2; offset is
				// not advanced because nothing is read after them.
				crankRevTime = (int) ((float) characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset + 2) / 1.024f + 0.5f);
			}

			// The order of the seven numbers is fixed, and a receiver has to split on spaces to
			// tell them apart.
			s = "pwr " + nominalPower + " " + pedalBalance + " " + accumulatedTorque + " " + wheelRev + " " + wheelRevTime + " " + crankRev + " " + crankRevTime;
			i.putExtra("EXTRA_DATA", s);
			sendBroadcast(i);
			return;
		} else if (uuid.equals(cadenceUuid)) {
			int crankRev = 0, crankRevTime = 0, wheelRev = 0, wheelRevTime = 0;
			// Bit 0x01 adds a 4-byte wheel count and a 2-byte time, and bit 0x02 adds a 2-byte
			// crank count and a 2-byte time.
			flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset += 1;
			if ((flag & 0x01) != 0) {
				wheelRev = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
				offset += 4;
				// Both event times here are divided by 1.024, so 1024 becomes 1000, unlike the
				// 2.048 used for power wheel time.
				wheelRevTime = (int) (((float) characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset)) / 1.024f + 0.5f);
				offset += 2;
			}
			if ((flag & 0x02) != 0) {
				crankRev = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
				offset += 2;
				crankRevTime = (int) (((float) characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset)) / 1.024f + 0.5f);
				offset += 2;
			}
			s = "cad " + wheelRev + " " + wheelRevTime + " " + crankRev + " " + crankRevTime;
			i.putExtra("EXTRA_DATA", s);
			sendBroadcast(i);
			return;
		} else {
			// An unknown UUID is logged with its raw bytes and broadcast without EXTRA_DATA.
			log("");
			log("broadcastUpdate");
			log("uuid = " + uuid);
			log("bytes = " + bString);
			sendBroadcast(i);
			return;
		}
	}


	/**
	 * A device without a name is reported as "EMPTY NAME", so EXTRA_NAME is never null; EXTRA_DATA
	 * is added only when s is not null.
	 */
	final void broadcastDevice(String action, BluetoothDevice device, String s) {
		String name = device.getName();
		if (name == null) {
			name = "EMPTY NAME";
		}
		String address = device.getAddress();
		Intent intent = new Intent(action);
		intent.putExtra("EXTRA_TYPE", scanFilter);
		intent.putExtra("EXTRA_ID", deviceId);
		intent.putExtra("EXTRA_NAME", name);
		intent.putExtra("EXTRA_ADDR", address);
		if (s != null) {
			intent.putExtra("EXTRA_DATA", s);
		}
		sendBroadcast(intent);
	}


	/**
	 * Like broadcastDevice but with no device fields; EXTRA_DATA is left out when s is null.
	 */
	final void broadcastMessage(String action, String s) {
		Intent i = new Intent(action);
		i.putExtra("EXTRA_TYPE", scanFilter);
		i.putExtra("EXTRA_ID", deviceId);
		if (s != null) {
			i.putExtra("EXTRA_DATA", s);
		}
		sendBroadcast(i);
	}


	/**
	 * Disconnects before releasing the gatt.
	 */
	public final void close() {
		log("");
		log("close");
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		// After this, the next connect always opens a new connection, because its reuse branch
		// needs a non-null gatt.
		gatt = null;
	}


	/**
	 * Returns true when a connect request was issued, not when the link is up; the outcome comes
	 * later through gattCallback.
	 */
	public final boolean connect(String address, int deviceId) {
		log("");
		log("connect");
		log("addr = " + address);
		log("id   = " + deviceId);
		// Address, deviceId and retryCount are updated before the null check, so a null address
		// still changes deviceId in later broadcasts.
		this.address = address;
		retryCount = 0;
		this.deviceId = deviceId;

		if (address == null) {
			log("address = null");
			return false;
		}

		// For the same address as lastAddress, the existing gatt is asked to reconnect instead of
		// creating a new one.
		if ((gatt != null) && (address.equals(lastAddress))) {
			log("existing connection");
			if (gatt.connect()) {
				return true;
			}
			return false;
		}

		device = null;
		// getRemoteDevice throws on a malformed address; the exception is logged and leads to the
		// "Device not found." return.
		try {
			device = adapter.getRemoteDevice(address);
		} catch (Exception e) {	
			log(e.toString());
		}
		if (device == null) {
			log("Device not found.");
			return false;
		}

		log("new connection");
		// The old gatt is closed before a new one replaces it.
		if (gatt != null) {
			gatt.close();
		}
		// TRANSPORT_LE forces a Low Energy link even for dual-mode devices.
		gatt = device.connectGatt(this, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
		return (gatt != null);
	}


	/**
	 * Only asks the gatt to disconnect; it stays open, so close is still needed to release it.
	 */
	public final void disconnect() {
		log("");
		log("disconnect");
		address = "";
		if (gatt != null) {
			gatt.disconnect();
		}
	}



	/**
	 * Every message goes to the system log under "BLE Service"; the sink gets it only when logSink
	 * is set.
	 */
	final void log(String s) {
		Log.d("BLE Service", s);
		if (logSink == null) {
			return;
		}
		// An empty string is forwarded as it is and acts as a blank separator line; other lines
		// get a "BLE (" + scanFilter + ") " prefix, such as "BLE (any) connect".
		if (s.equals("")) {
			logSink.onNotify("");
		} else {
			logSink.onNotify("BLE (" + scanFilter + ") " + s);
		}
	}



	/**
	 * Keeps the first eight characters of the UUID text; "00002902-0000-1000-8000-00805f9b34fb"
	 * gives "00002902".
	 */
	public static String uuidString(BluetoothGattCharacteristic characteristic) {
		return characteristic.getUuid().toString().substring(0, 8);
	}



	/**
	 * Needs an open gatt from a successful connect. Local notification is turned on first, then
	 * properties and the characteristic go to NotificationEnabler.
	 */
	public final void startNotification(BluetoothGattCharacteristic characteristic) {
		log("");
		log("startNotification");
		String s = uuidString(characteristic);
		log("uuid = " + s);

		int properties = characteristic.getProperties();
		// A characteristic with neither notify nor indicate is rejected before anything is
		// changed.
		int root = properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE);
		if ((root == 0)) {
			log("NO NOTIFY/INDICATE PROPERTY");
			return;
		}

		log("set Notification = true");
		log(gatt.setCharacteristicNotification(characteristic, true) ? "OK" : "FAILED");

		NotificationEnabler notificationEnabler = new NotificationEnabler(this, properties, characteristic);
		notificationEnabler.launch();
	}


	/**
	 * Only turns off local delivery; no descriptor is written here.
	 */
	public final void stopNotification(BluetoothGattCharacteristic characteristic) {
		log("");
		log("stopNotification");
		String s = uuidString(characteristic);
		log("uuid = " + s);

		log("set Notification = false");
		log(gatt.setCharacteristicNotification(characteristic, false) ? "OK" : "FAILED");
	}



	/**
	 * Writes bytes to the characteristic's descriptor and retries up to 10 times until
	 * descriptorWritten is true. It sleeps 250 ms between attempts only when bgt is not null, so
	 * it can block its thread for about 2.5 s; with a null bgt the attempts follow each other at
	 * once.
	 */
	final void writeDescriptor(BackgroundTask bgt, BluetoothGattCharacteristic characteristic, byte[] bytes) {
		log("WRITE DESCRIPTOR");
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));

		// Without this descriptor the characteristic cannot be switched on remotely, so nothing is
		// written.
		if (descriptor == null) {
			log("ERROR: DESCRIPTOR == null");
			return;
		}
		descriptor.setValue(bytes);

		descriptorWritten = false;
		writeAttempts = 0;
		// The post-increment allows attempts 1 through 10.
		while (!descriptorWritten && (writeAttempts++ < 10)) {
			log("descriptor count = " + writeAttempts);
			if (!gatt.writeDescriptor(descriptor)) {
				log("failed");
			}
			// An interrupted sleep is ignored and the next attempt starts at once.
			try {
				if (bgt != null) {
					Thread.sleep(250);
				}} catch (Exception e) { 
				}
		}
	}


	/**
	 * Returns the binder made in onCreate; a client uses it with getService.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		log("onBind");
		return binder;
	}


	/**
	 * If the manager or the adapter is missing, adapter and gattCallback stay null and are only
	 * logged.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		log("onCreate");

		binder = new LocalBinder(this);

		BluetoothManager mgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

		if (mgr == null) {
			log("bluetoothManager = null");
		} else {
			adapter = mgr.getAdapter();
			if (adapter == null) {
				log("bluetoothAdapter = null");
			} else {
				gattCallback = new GattCallback(this);
			}
		}
	}


	@Override
	public final void onDestroy() {
		close();
		super.onDestroy();
	}


	/**
	 * Closing on unbind ties the connection's life to the clients' binding.
	 */
	@Override
	public final boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}


	/**
	 * Needs an open gatt, and it returns only the services the gatt has discovered so far.
	 */
	public final List<BluetoothGattService> getServices() {
		return gatt.getServices();
	}


}
