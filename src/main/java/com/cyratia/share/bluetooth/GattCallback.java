/*
 * Receives GATT events for one BluetoothLeService and turns them into log lines, shared-field
 * updates and broadcasts. A successful connect broadcasts ACTION_CONNECTED and starts service
 * discovery, and successful discovery then broadcasts ACTION_SERVICES_DISCOVERED. Changed and
 * successfully read values go to broadcastUpdate. The callbacks write service fields that other
 * code polls: ready after any write, descriptorWritten, lastAddress and retryCount, with gatt
 * replaced through delayed reconnects.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import androidx.fragment.app.TextJoins;

import app.util.ProtocolCodes;

final class GattCallback extends BluetoothGattCallback {

    final BluetoothLeService service;

    @Override
    public final void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Only the trace UUID gets extra log lines; every changed value is broadcast.
        if (bluetoothGattCharacteristic.getUuid().toString().equals(BluetoothLeService.TRACE_UUID)) {
            service.log("onCharacteristicChanged");
            final BluetoothLeService service = this.service;
            final StringBuilder startBuilder = ProtocolCodes.startBuilder("uuid = ");
            service.log(startBuilder.append(BluetoothLeService.uuidString(bluetoothGattCharacteristic)).toString());
        }
        service.broadcastUpdate(bluetoothGattCharacteristic);
    }

    @Override
    public final void onCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int status) {
        service.log("onCharacteristicRead");
        service.log(TextJoins.join("status = ", status));
        // Failed reads are logged but not broadcast.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastUpdate(bluetoothGattCharacteristic);
            return;
        }
        service.log("failed");
    }

    @Override
    public final void onCharacteristicWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int status) {
        service.log("onCharacteristicWrite");
        final BluetoothLeService service = this.service;
        final StringBuilder startBuilder = ProtocolCodes.startBuilder("uuid = ");
        service.log(startBuilder.append(BluetoothLeService.uuidString(bluetoothGattCharacteristic)).toString());
        final byte[] value = bluetoothGattCharacteristic.getValue();
        String s = "";
        if (value != null) {
            // Builds the logged value as hex pairs, so bytes {0x0C, -1} become "0C FF ".
            for (int length = value.length, i = 0; i < length; ++i) {
                final byte b = value[i];
                s = ProtocolCodes.startBuilder(s).append(String.format("%02X ", b)).toString();
            }
        }
        service.log(TextJoins.join("status = ", status));
        final BluetoothLeService service2 = this.service;
        // Set whatever the status, so CharacteristicWriter stops waiting even after a failed
        // write.
        service2.ready = true;
        service2.log(ProtocolCodes.startBuilder("count = ").append(this.service.counter).toString());
        service.log(ProtocolCodes.concatStrings("value = ", s));
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int status, final int newState) {
        final BluetoothDevice device = bluetoothGatt.getDevice();
        service.log("onConnectionStateChange");
        service.log(TextJoins.join("status = ", status));
        service.log(TextJoins.join("newState = ", newState));
        // Any non-success status reports ACTION_ERROR and closes the handle whatever newState is;
        // this path makes no reconnect attempt.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            final String s = "Connect Failed (" + status + ")";
            service.log(s);
            service.broadcastMessage("ACTION_ERROR", s);
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            return;
        }
        String string = "";
        // On connect the retry count goes into the broadcast data, for example
        // "2" after two reconnects, and is empty on a first connect.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            service.log("STATE_CONNECTED");
            final BluetoothLeService service = this.service;
            service.lastAddress = device.getAddress();
            if (this.service.retryCount > 0) {
                final StringBuilder startBuilder = ProtocolCodes.startBuilder(string);
                final BluetoothLeService service2 = this.service;
                final int retryCount = service2.retryCount;
                string = startBuilder.append(retryCount).toString();
            }
            service.broadcastDevice("ACTION_CONNECTED", device, string);
            // Reset after the broadcast, so the count sent is that of the reconnect run that just
            // succeeded.
            this.service.retryCount = 0;
            // Discovery goes through the service's current handle; if it cannot start, the handle
            // is closed and no discovery broadcast follows.
            if (!this.service.gatt.discoverServices()) {
                this.service.log("discoverServices failed");
                bluetoothGatt.close();
            }
            return;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            service.log("STATE_DISCONNECTED");
            service.log(ProtocolCodes.startBuilder("addr = ").append(service.address).toString());
            // A non-empty service address means the disconnect was not requested, so up to four
            // reconnects run, each a second apart; the fifth failure closes the handle and reports
            // the disconnect.
            if (!service.address.equals("")) {
                service.log("UNEXPECTED DISCONNECT");
                final BluetoothLeService service3 = this.service;
                final int retryCount2 = service3.retryCount + 1;
                service3.retryCount = retryCount2;
                if (retryCount2 < 5) {
                    service3.log("RECONNECT (" + service3.retryCount + ")  " + service3.address);
                    service3.gatt.disconnect();
                    service3.gatt.close();
                    // Mode 2 takes ConnectDelayTask's default branch, which opens a new GATT
                    // handle after one second.
                    new ConnectDelayTask(2, service3).launch();
                } else {
                    // Giving up clears lastAddress and reports the disconnect.
                    service3.lastAddress = "";
                    service3.broadcastDevice("ACTION_DISCONNECTED", device, null);
                    bluetoothGatt.close();
                }
                return;
            }
            service.log("broadcastUpdate");
            final BluetoothLeService service5 = this.service;
            service5.lastAddress = "";
            // A requested disconnect tells the receiver, which then clears its name and
            // address.
            service5.broadcastDevice("ACTION_DISCONNECTED", device, null);
            bluetoothGatt.close();
        }
    }

    @Override
    public final void onDescriptorRead(final BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor bluetoothGattDescriptor, final int status) {
        service.log("onDescriptorRead");
        service.log(TextJoins.join("status = ", status));
    }

    @Override
    public final void onDescriptorWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor bluetoothGattDescriptor, final int status) {
        service.log("onDescriptorWrite");
        service.log(TextJoins.join("status = ", status));
        // A failed descriptor write leaves descriptorWritten unchanged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.log(ProtocolCodes.startBuilder("count = ").append(service.writeAttempts).toString());
            service.descriptorWritten = true;
        }
    }

    @Override
    public final void onServiceChanged(final BluetoothGatt bluetoothGatt) {
        service.log("onServiceChanged");
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int status) {
        service.log("onServicesDiscovered");
        service.log(TextJoins.join("status = ", status));
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The discovery broadcast carries no data; the receiver reads the services from the
            // service itself.
            service.broadcastMessage("ACTION_SERVICES_DISCOVERED", null);
            return;
        }
        // Failed discovery is only logged, so no ACTION_SERVICES_DISCOVERED reaches the receiver
        // for this connect.
        service.log(TextJoins.join("ERROR: status = ", status));
    }

    GattCallback(final BluetoothLeService service) {
        super();
        this.service = service;
    }
}
