/*
 * Drives the Bluetooth control screen against Robolectric's Bluetooth shadows. The test prepares a
 * remote device and a LE service instance that the screen binds to. It then simulates connection,
 * service discovery, a notification and a disconnect. After each step it checks the screen's state
 * text, button, service list and data text. The main looper is idled after every simulated event,
 * so that posted UI updates have run before the assertions.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import android.os.Looper;
import android.widget.ExpandableListAdapter;

import com.cyratia.share.bluetooth.BluetoothLeService;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The Bluetooth control screen against a heart-rate monitor the test registers. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothControlActivityTest {

	/**
	 * The same address goes to getRemoteDevice and into the intent, so the screen reaches the
	 * device set up here.
	 */
	static final String ADDR = "C0:FF:EE:00:00:02";

	static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String shortUuid, int properties) {
		// Expands a 16-bit id into a full UUID on the Bluetooth base UUID. It also adds a
		// descriptor with BluetoothLeService's descriptor UUID, where enabling notification is
		// expected to write.
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb"), properties, 0);
		c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothLeService.descriptorUuid), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c);
		return c;
	}

	@Test
	public void listsServicesTogglesNotificationAndShowsData() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDR);
		shadowOf(device).setName("HRM-Pro");
		BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
		// Binding to BluetoothLeService then returns this instance's binder, so the screen talks
		// to the service created here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));

		Intent intent = new Intent(app, BluetoothControlActivity.class).putExtra("DEVICE_NAME", "HRM-Pro").putExtra("DEVICE_ADDRESS", ADDR);
		BluetoothControlActivity activity = Robolectric.buildActivity(BluetoothControlActivity.class, intent).setup().get();
		// Idling runs the bind and connect work posted during setup; only after that does the
		// device hold a GATT to fetch.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HRM-Pro", activity.getActionBar().getTitle());
		// The first GATT opened on the device; later events are fed to the screen through it.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);

		BluetoothGattService hr = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic hrm = characteristic(hr, "2a37", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		characteristic(hr, "2a38", BluetoothGattCharacteristic.PROPERTY_READ);
		// Discovery will return this service; notification is allowed on the measurement so that
		// subscribing can succeed.
		shadowOf(gatt).addDiscoverableService(hr);
		shadowOf(gatt).allowCharacteristicNotification(hrm);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("connected", activity.stateView.getText().toString());
		assertEquals("disconnect", activity.actionButton.getText().toString());
		ExpandableListAdapter list = activity.servicesList.getExpandableListAdapter();
		// The screen is expected to turn the short ids into readable service and characteristic
		// names.
		assertEquals("Heart Rate", ((java.util.Map<?, ?>) list.getGroup(0)).get("NAME"));
		assertEquals("Heart Rate Measurement", ((java.util.Map<?, ?>) list.getChild(0, 0)).get("NAME"));
		assertEquals("Body Sensor Location", ((java.util.Map<?, ?>) list.getChild(0, 1)).get("NAME"));

		// a tap on the measurement subscribes to it
		activity.servicesList.expandGroup(0);
		// With group 0 expanded, flat position 0 is the group, 1 the measurement and 2 the body
		// sensor location.
		activity.servicesList.performItemClick(null, 1, 0);
		// Waits up to 400 × 20 ms = 8 s for a descriptor write; if none came, the next line fails.
		for (int i = 0; i < 400 && shadowOf(gatt).getLatestWrittenBytes() == null; i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		assertEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0], shadowOf(gatt).getLatestWrittenBytes()[0]);
		// A flags byte of 0 marks the rate as a single byte, here 64, which the screen is expected
		// to show as hrt 64.
		hrm.setValue(new byte[] {0x00, 64});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, hrm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hrt 64", activity.dataView.getText().toString());

		// a tap on a characteristic that cannot notify ends the subscription
		activity.servicesList.performItemClick(null, 2, 0);
		// The end of the subscription is only visible in the service's log, so the test looks for
		// stopNotification under its tag.
		assertTrue(ShadowLog.getLogsForTag("BLE Service").stream().anyMatch(l -> l.msg.equals("stopNotification")));

		// the button disconnects; once the device confirms, the list is cleared
		activity.actionButton.performClick();
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("disconnected", activity.stateView.getText().toString());
		assertEquals("No Data", activity.dataView.getText().toString());
		// After the confirmed disconnect the adapter is expected to be gone altogether, not just
		// emptied.
		assertEquals(null, activity.servicesList.getExpandableListAdapter());
	}
}
