/*
 * Click handler with two behaviours chosen by the kind given to the constructor. Kind 0 treats the
 * target as the scanner and passes its title text to onError. Any other kind treats the target as
 * a ScanResultCallback and reaches the scanner through it. It stops scanning and clears the title,
 * subtitle and state. It saves both checkbox choices, empties the device list and battery text,
 * then hands the clicked device's address to onDeviceUpdated under a "Connecting" message.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.view.View;

final class DeviceClickListener implements View.OnClickListener {
    public final int kind;
    final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SensorScanner sensorScanner;
        switch (this.kind) {
            case 0:
                sensorScanner = (SensorScanner) this.target;
                sensorScanner.onError(sensorScanner.titleText);
                return;
            default:
                // Rows built by ScanResultCallback register this branch with kind 1, so the target
                // is that callback here.
                SensorScanner sensorScanner2 = ((ScanResultCallback) this.target).owner;
                sensorScanner2.stopScanning();
                sensorScanner2.subtitleText = "";
                sensorScanner2.titleText = "";
                sensorScanner2.state = 0;
                sensorScanner2.refreshUi();
                // The clicked view is expected to be a row from ScanResultCallback, which stores
                // its BluetoothDevice as the view tag.
                BluetoothDevice bluetoothDevice = (BluetoothDevice) view.getTag();
                sensorScanner2.autoConnectEnabled = sensorScanner2.autoConnectBox.isChecked();
                // Each checkbox state is copied into its field and then passed to onDeviceFound
                // under the keys "auto_connect" and "filter".
                sensorScanner2.onDeviceFound(sensorScanner2.sensorFilter, "auto_connect", sensorScanner2.autoConnectEnabled);
                sensorScanner2.filterEnabled = sensorScanner2.filterBox.isChecked();
                sensorScanner2.onDeviceFound(sensorScanner2.sensorFilter, "filter", sensorScanner2.filterEnabled);
                sensorScanner2.deviceList.removeAllViews();
                sensorScanner2.batteryText = "";
                sensorScanner2.updateBatteryView();
                sensorScanner2.showMessage(-11184811, 15000, "Connecting");
                String str = sensorScanner2.sensorFilter;
                bluetoothDevice.getName();
                sensorScanner2.onDeviceUpdated(str, bluetoothDevice.getAddress());
                return;
        }
    }

    public DeviceClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
