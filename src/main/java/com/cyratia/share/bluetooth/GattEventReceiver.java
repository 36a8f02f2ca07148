/*
 * Routes the service's broadcasts into its BleConnection. It acts only on intents whose EXTRA_TYPE
 * equals the owner's type and whose EXTRA_ID equals the current connectId. Each action then
 * updates the owner's name and address, reports connection state, finds characteristics after
 * discovery or passes split data lines to onData. On discovery it starts notifications on the data
 * characteristic. If a control characteristic exists, it also launches a delayed task that starts
 * notifications on that one.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.ble.scan.GattServices;
import app.ble.scan.GattUuids;
import app.util.ProtocolCodes;

final class GattEventReceiver extends BroadcastReceiver {

    final BleConnection owner;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A missing id reads as 0.
        final int extraId = intent.getIntExtra("EXTRA_ID", 0);
        final String extraType = intent.getStringExtra("EXTRA_TYPE");
        // Broadcasts with no type or another connection's type are ignored without logging.
        if (extraType != null) {
            if (extraType.equals(owner.type)) {
                if (!action.equals("ACTION_DATA_AVAILABLE")) {
                    owner.log("");
                    owner.log("BT Receiver: " + action);
                    owner.log(ProtocolCodes.startBuilder("bt_type = ").append(owner.type).toString());
                    owner.log("type = " + extraType);
                    owner.log("service id = " + extraId);
                    owner.log(ProtocolCodes.startBuilder("connect id = ").append(owner.connectId).toString());
                }
                // A matching type with a stale id is only logged as WRONG ID.
                if (extraId == owner.connectId) {
                    if (action.equals("ACTION_ERROR")) {
                        final String extraData = intent.getStringExtra("EXTRA_DATA");
                        owner.onError(extraData);
                        return;
                    }
                    // There is no return here; the remaining checks fail and the handler ends at
                    // the final return.
                    if (action.equals("ACTION_CONNECTED")) {
                        final String extraName = intent.getStringExtra("EXTRA_NAME");
                        final String extraAddr = intent.getStringExtra("EXTRA_ADDR");
                        final String extraData2 = intent.getStringExtra("EXTRA_DATA");
                        owner.log("name = " + extraName);
                        owner.log("addr = " + extraAddr);
                        owner.log("data = " + extraData2);
                        owner.address = extraAddr;
                        owner.deviceName = extraName;
                        owner.extraData = extraData2;
                        owner.onConnectionState(extraName, extraAddr, "connected", extraData2);
                    }
                    if (action.equals("ACTION_DISCONNECTED")) {
                        final String extraName2 = intent.getStringExtra("EXTRA_NAME");
                        final String extraAddr2 = intent.getStringExtra("EXTRA_ADDR");
                        owner.log("name = " + extraName2);
                        owner.log("addr = " + extraAddr2);
                        // Reports the stored name and address before clearing them; the intent's
                        // name and address are only logged.
                        owner.onConnectionState(owner.deviceName, owner.address, "disconnected", "");
                        owner.address = "";
                        owner.deviceName = "";
                        return;
                    }
                    if (action.equals("ACTION_SERVICES_DISCOVERED")) {
                        owner.log("SERVICES_DISCOVERED");
                        final BluetoothLeService btLeService = owner.service;
                        owner.log("");
                        owner.log("Scan GATT Characteristics");
                        final List<BluetoothGattService> services = btLeService.getServices();
                        if (services != null && services.size() != 0) {
                            // Cleared first so characteristics from an earlier connection cannot
                            // survive a discovery that lacks them.
                            owner.dataCharacteristic = null;
                            owner.controlCharacteristic = null;
                            owner.batteryCharacteristic = null;
                            for (final BluetoothGattService bluetoothGattService : services) {
                                String s = GattServices.lookup(bluetoothGattService.getUuid().toString());
                                owner.log("");
                                owner.log(s);
                                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
                                    final String string = bluetoothGattCharacteristic.getUuid().toString();
                                    final String nameOf = GattUuids.lookup(string);
                                    // A characteristic UUID such as
                                    // "00002a37-0000-1000-8000-00805f9b34fb" matches the prefix
                                    // "00002a37". If several characteristics match, the last one
                                    // scanned wins.
                                    if (!owner.dataUuid.equals("") && string.startsWith(owner.dataUuid)) {
                                        owner.dataCharacteristic = bluetoothGattCharacteristic;
                                    }
                                    if (!owner.controlUuid.equals("") && string.startsWith(owner.controlUuid)) {
                                        owner.controlCharacteristic = bluetoothGattCharacteristic;
                                    }
                                    if (!owner.batteryUuid.equals("") && string.startsWith(owner.batteryUuid)) {
                                        owner.batteryCharacteristic = bluetoothGattCharacteristic;
                                    }
                                    // Builds a readable property list; for example 0x12 gives
                                    // "notify read ".
                                    final int properties = bluetoothGattCharacteristic.getProperties();
                                    String concatStrings;
                                    if ((properties & 0x10) != 0x0) {
                                        concatStrings = "notify ";
                                    }
                                    else {
                                        concatStrings = "";
                                    }
                                    if ((properties & 0x2) != 0x0) {
                                        concatStrings = ProtocolCodes.concatStrings(concatStrings, "read ");
                                    }
                                    if ((properties & 0x8) != 0x0) {
                                        concatStrings = ProtocolCodes.concatStrings(concatStrings, "write ");
                                    }
                                    if ((properties & 0x20) != 0x0) {
                                        concatStrings = ProtocolCodes.concatStrings(concatStrings, "indicate ");
                                    }
                                    owner.log("  " + nameOf);
                                    owner.log("    uuid  = " + string.substring(0, 8));
                                    owner.log("    props = " + concatStrings);
                                }
                            }
                            if (!owner.dataLabel.equals("")) {
                                owner.logCharacteristic(owner.dataLabel, owner.dataCharacteristic);
                            }
                            if (!owner.controlLabel.equals("")) {
                                owner.logCharacteristic(owner.controlLabel, owner.controlCharacteristic);
                            }
                            if (!owner.batteryLabel.equals("")) {
                                owner.logCharacteristic(owner.batteryLabel, owner.batteryCharacteristic);
                            }
                        }
                        else {
                            owner.log("No GATT services found");
                        }
                        // Covers both an empty service list and no matching data characteristic.
                        if (owner.dataCharacteristic == null) {
                            owner.onConnectionState(owner.deviceName, owner.address, "unavailable", "");
                            return;
                        }
                        owner.onConnectionState(owner.deviceName, owner.address, "available", owner.extraData);
                        final BleConnection owner = GattEventReceiver.this.owner;
                        // Counted only when the data characteristic exists, right before
                        // notifications are started on it.
                        ++owner.connectCount;
                        owner.service.startNotification(owner.dataCharacteristic);
                        if (this.owner.controlCharacteristic != null) {
                            // This receiver is the target, and the task reads
                            // owner.controlCharacteristic from it.
                            new ConnectDelayTask(0, this).launch();
                        }
                    }
                    else if (action.equals("ACTION_DATA_AVAILABLE")) {
                        final String extraData3 = intent.getStringExtra("EXTRA_DATA");
                        // The bytes extra is read and discarded; only the text form is used.
                        intent.getStringExtra("EXTRA_BYTES");
                        if (extraData3 == null) {
                            owner.log("data = null");
                            return;
                        }
                        // Splits on single spaces, so "72 1 0" gives ["72", "1", "0"]. A string of
                        // only spaces yields an empty array and is dropped.
                        final String[] split = extraData3.split(" ");
                        if (split.length < 1) {
                            return;
                        }
                        owner.onData(split);
                    }
                    return;
                }
                owner.log("WRONG ID: " + extraId);
                owner.log("action =  " + action);
            }
        }
    }

    GattEventReceiver(final BleConnection owner) {
        super();
        this.owner = owner;
    }
}
