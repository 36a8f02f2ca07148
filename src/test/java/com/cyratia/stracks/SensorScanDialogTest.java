/*
 * Shows that the BLE scan dialog lists a scanned device and that tapping its row sends a
 * bt_connect command to the service. The test enables the shadow adapter and names a device. It
 * then opens the dialog through SeriesPanel with the hrt filter, starts a scan, waits for the scan
 * callback to be registered and feeds one scan result to it directly. Checks search the dialog's
 * decor view by visible text.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sensor scan dialog on the main screen: a scanned device is listed and a tap connects it. */
@RunWith(RobolectricTestRunner.class)
public class SensorScanDialogTest {

	/**
	 * Must match what getRemoteDevice is given, what the row shows and what bt_connect carries as
	 * param2.
	 */
	static final String ADDR = "C0:FF:EE:00:00:03";

	/** The view showing the given text, searched depth first. */
	static View find(View view, String text) {
		// Depth-first; returns the first match in child order, or null if no view shows exactly
		// this text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void scannedDeviceIsListedAndARowTapSendsBtConnect() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDR);
		shadowOf(device).setName("HRM-Pro");
		sTracksActivity activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();

		// The activity is passed for both constructor parameters; the filter and layout are set
		// before init, after which the dialog is the newest fragment.
		SeriesPanel scanner = new SeriesPanel(activity, activity);
		scanner.setSensorFilter("hrt");
		scanner.useLayoutResource();
		scanner.init();
		shadowOf(Looper.getMainLooper()).idle();
		// The scan dialog is taken as the last fragment in the manager's list.
		Fragment last = activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1);
		View dialog = ((DialogFragment) last).getDialog().getWindow().getDecorView();

		find(dialog, "Scan").performClick();
		// The Scan button's text turns to Stop once the tap starts a scan.
		assertNotNull(find(dialog, "Stop"));
		// the scan starts 2.5 s after the tap
		for (int i = 0; i < 200 && shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(); i++) Thread.sleep(25);
		// Up to 200 waits of 25 ms, 5 s in all, cover the 2.5 s delay; if no callback ever
		// appears, next() throws here.
		ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		// flags, and the heart-rate service 180d in the complete list of 16-bit service UUIDs
		ScanRecord record = ScanRecord.parseFromBytes(new byte[] {0x02, 0x01, 0x06, 0x03, 0x03, 0x0d, 0x18});
		// The RSSI of -60 is what the row then shows as "-60 dBm".
		callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, record, -60, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(dialog, ADDR));
		assertNotNull(find(dialog, "-60 dBm"));

		((View) find(dialog, "HRM-Pro").getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(dialog, "Connecting  ..."));
		assertNotNull(find(dialog, "Scan"));
		Intent command = shadowOf(app).getNextStartedService();
		// skips what the main screen itself sent to DataService
		while (command != null && !"bt_connect".equals(command.getStringExtra("cmd"))) command = shadowOf(app).getNextStartedService();
		assertNotNull(command);
		// param1 is the sensor filter given to SeriesPanel and param2 the device address.
		assertEquals("hrt", command.getStringExtra("param1"));
		assertEquals(ADDR, command.getStringExtra("param2"));
	}
}
