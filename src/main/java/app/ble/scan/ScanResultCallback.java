/*
 * BLE scan callback that turns each named advertising device into a tappable row in the scanner's
 * device list and logs its advertisement details. Devices are tracked in owner.devices. A repeat
 * result only refreshes RSSI labels whose tag matches the device name. A first result logs raw
 * bytes, RSSI, transmit power, an estimated distance and manufacturer data through
 * onDeviceConnected, decodes ThermoBeacon readings and builds the row. The row's touch and click
 * events go to RowTouchHighlighter and DeviceClickListener.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ProtocolCodes;

import java.util.UUID;

final class ScanResultCallback extends ScanCallback {
    final SensorScanner owner;

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanFailed(int i) {
        // A scan failure is both logged and reported through onError with the platform's error
        // code.
        this.owner.onDeviceConnected("SCAN FAILED: error code = " + i);
        this.owner.onError("BT Scan Failed: err = " + i);
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanResult(int i, ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        String address = device.getAddress();
        String name = device.getName();
        // Devices without a name are ignored entirely, so they never enter owner.devices or the
        // list.
        if (name == null) {
            return;
        }
        int rssi = scanResult.getRssi();
        // Repeat result: every RSSI label whose tag equals this name is updated, so two devices
        // sharing a name both show the latest reading.
        if (this.owner.devices.contains(device)) {
            int i2 = 0;
            while (true) {
                if (i2 >= this.owner.foundDevices.size()) {
                    return;
                }
                TextView textView = (TextView) this.owner.foundDevices.get(i2);
                if (((String) textView.getTag()).equals(name)) {
                    textView.setText(rssi + " dBm");
                }
                i2++;
            }
        } else {
            // The device is recorded before its row is built, so any later result for it takes the
            // update branch above.
            this.owner.devices.add(device);
            this.owner.messageView.setVisibility(View.GONE);
            this.owner.onDeviceConnected(name);
            this.owner.onDeviceConnected(address);
            ScanRecord scanRecord = scanResult.getScanRecord();
            byte[] bytes = scanRecord.getBytes();
            // Each byte becomes two upper-case hex digits and a space; bytes 0x0A then 0xFF give
            // "0A FF ".
            String str2 = "";
            if (bytes != null) {
                for (byte b : bytes) {
                    str2 = ProtocolCodes.startBuilder(str2).append(String.format("%02X ", Byte.valueOf(b))).toString();
                }
            }
            this.owner.onDeviceConnected(str2);
            this.owner.onDeviceConnected("");
            // nameUUIDFromBytes yields a name-based version 3 (MD5) UUID of the whole record, a
            // fingerprint of the bytes rather than an advertised service UUID.
            this.owner.onDeviceConnected("UUID =  " + UUID.nameUUIDFromBytes(bytes).toString());
            this.owner.onDeviceConnected("RSSI =  " + rssi + " dBm");
            int i3 = Build.VERSION.SDK_INT;
            // -69 is the reference value used when no transmit power is available, either below
            // API 26 or when getTxPower returns 127, the platform's "not present" value.
            int i4 = -69;
            if (i3 >= 26) {
                int txPower = scanResult.getTxPower();
                if (txPower == 127) {
                    this.owner.onDeviceConnected("TXPWR = NOT PRESENT");
                } else {
                    this.owner.onDeviceConnected("TXPWR = " + txPower);
                    i4 = txPower;
                }
            }
            double d2 = 2;
            // Log-distance estimate 10^((ref - rssi) / (10 * n)) with n = 2: with ref -69 and rssi
            // -79 the exponent is 10/20 = 0.5, giving about 3.16 m.
            double pow = Math.pow(10.0d, (i4 - rssi) / (d2 * 10.0d));
            this.owner.onDeviceConnected("DIST = " + pow + " m");
            SparseArray manufacturerSpecificData = scanRecord.getManufacturerSpecificData();
            int i5 = 0;
            // Every manufacturer id is logged, but i5 keeps only the last key, so only that id's
            // data is read below; with no entries i5 stays 0.
            for (int i6 = 0; i6 < manufacturerSpecificData.size(); i6++) {
                i5 = manufacturerSpecificData.keyAt(i6);
                this.owner.onDeviceConnected("manu  id = " + i5);
            }
            byte[] manufacturerSpecificData2 = scanRecord.getManufacturerSpecificData(i5);
            String str3 = "";
            if (manufacturerSpecificData2 != null) {
                for (byte b2 : manufacturerSpecificData2) {
                    str3 = ProtocolCodes.startBuilder(str3).append(String.format("%02X ", Byte.valueOf(b2))).toString();
                }
            }
            this.owner.onDeviceConnected("manu bytes: " + str3);
            this.owner.onDeviceConnected("");
            // The length test runs only once the name is "ThermoBeacon" and manufacturer data is
            // present.
            if (name.equals("ThermoBeacon") && manufacturerSpecificData2 != null && manufacturerSpecificData2.length == 18) {
                // Each value is built as high*256 + low from unsigned bytes.
                float f = (((manufacturerSpecificData2[9] & 0xFF) * 256) + (manufacturerSpecificData2[10] & 0xFF)) / 34.0f;
                float f2 = (((manufacturerSpecificData2[11] & 0xFF) * 256) + (manufacturerSpecificData2[12] & 0xFF)) / 16.0f;
                float f3 = (((manufacturerSpecificData2[13] & 0xFF) * 256) + (manufacturerSpecificData2[14] & 0xFF)) / 16.0f;
                // The format labels f2 as temperature, f3 as humidity and f as battery; bytes 0x01
                // 0x90 give 400/16 = 25.0, and 0x0D 0x48 (3400) give 3400/34 = 100 %.
                String format = String.format("tmp: %.1f  hum: %.1f  bat: %.0f %%", Float.valueOf(f2), Float.valueOf(f3), Float.valueOf(f));
                // The decoded reading is shown through onError as well as logged.
                this.owner.onError(format);
                this.owner.onDeviceConnected(format);
            }
            // Row layout: a vertical container holds the name line, then a horizontal line with
            // the address, weighted to fill, and a fixed-width RSSI label.
            LinearLayout linearLayout = new LinearLayout(this.owner.activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(20, 20, 25, 20);
            linearLayout.setClickable(true);
            TextView nameView = this.owner.panel.createTextView();
            nameView.setSingleLine(true);
            nameView.setTextSize(18.0f);
            // The name is read again from the device here, and the fallback text covers a null
            // from this second read.
            String name2 = device.getName();
            if (name2 == null) {
                name2 = "Unknown Device";
            }
            nameView.setText(name2);
            // drawn like the panel's own device name when it is not connected
            nameView.setTextColor(SensorScanner.stateColors[0]);
            // The LayoutParams casts after each addView work only because addView gives the child
            // default LinearLayout.LayoutParams.
            linearLayout.addView(nameView);
            ((LinearLayout.LayoutParams) nameView.getLayoutParams()).weight = 1.0f;
            LinearLayout linearLayout2 = new LinearLayout(this.owner.activity);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            TextView addressView = this.owner.panel.createTextView();
            addressView.setSingleLine(true);
            addressView.setTextSize(15.0f);
            addressView.setText(address);
            addressView.setTextColor(-8947849);
            linearLayout2.addView(addressView);
            ((LinearLayout.LayoutParams) addressView.getLayoutParams()).weight = 1.0f;
            TextView rssiView = this.owner.panel.createTextView();
            rssiView.setSingleLine(true);
            rssiView.setTextSize(15.0f);
            rssiView.setText(rssi + " dBm");
            rssiView.setTextColor(-8947849);
            // The following line sets the label's width to 80 dp in pixels, densityDpi / 160 * 80
            // rounded; at 480 dpi that is 3 * 80 = 240 px.
            linearLayout2.addView(rssiView);
            ((LinearLayout.LayoutParams) rssiView.getLayoutParams()).width = (int) ((((float) this.owner.activity.getResources().getDisplayMetrics().densityDpi) / 160.0f) * 80.0f + 0.5d);
            linearLayout.addView(linearLayout2);
            this.owner.deviceList.addView(linearLayout);
            // A grey View follows each row as a divider; its height is set to 1 px after addView,
            // once layout params exist.
            View view = new View(this.owner.activity);
            view.setBackgroundColor(-4144960);
            this.owner.deviceList.addView(view);
            view.getLayoutParams().height = 1;
            // The row's tag is the device, read back by DeviceClickListener; the RSSI label's tag
            // is the name, matched by the repeat-result loop, and foundDevices keeps the labels
            // for those updates.
            linearLayout.setTag(device);
            rssiView.setTag(name);
            this.owner.foundDevices.add(rssiView);
            // Both listeners sit on the same row, and the touch listener returns false so the
            // click listener still fires.
            linearLayout.setOnTouchListener(new RowTouchHighlighter(this, linearLayout, nameView, rssiView));
            linearLayout.setOnClickListener(new DeviceClickListener(1, this));
        }
    }

    ScanResultCallback(SensorScanner sensorScanner) {
        this.owner = sensorScanner;
    }
}
