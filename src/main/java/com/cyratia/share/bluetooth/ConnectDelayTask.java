/*
 * One background task class for three delayed actions picked by mode, each sleeping before it
 * acts. The target object's type depends on mode: GattEventReceiver for 0, ServiceConnector for 1
 * and BluetoothLeService for any other value.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.stats.BackgroundTask;

final class ConnectDelayTask extends BackgroundTask {

    public final int mode;
    
    /**
     * Cast in doWork according to mode, so a target of the wrong type throws ClassCastException.
     */
    final Object target;

    // mode 0: start notifications on the control characteristic,
    // mode 1: connect the bound service, otherwise: reconnect GATT
    @Override
    public final void doWork() {
        switch (mode) {
        case 0:
            try {
                // Launched just after GattEventReceiver starts the data characteristic's
                // notification, so the control characteristic's setup follows a second later.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            {
                BleConnection connection = ((GattEventReceiver) target).owner;
                BluetoothLeService btLeService = connection.service;
                // The service may have been cleared by disconnect during the sleep, in which case
                // nothing is started.
                if (btLeService != null) {
                    btLeService.startNotification(connection.controlCharacteristic);
                }
            }
            break;
        case 1:
            try {
                // Runs 500 ms after the service binds.
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            {
                BluetoothLeService btLeService = ((ServiceConnector) target).owner.service;
                // Passes the owner's current connectId into the service connect; GattEventReceiver
                // compares that id with each broadcast's EXTRA_ID.
                if (btLeService != null && btLeService.connect(((ServiceConnector) target).address, ((ServiceConnector) target).owner.connectId)) {
                    ((ServiceConnector) target).owner.log("btLeService.connect: ok");
                }
                else {
                    ((ServiceConnector) target).owner.log("btLeService.connect: failed");
                }
            }
            break;
        default:
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            {
                // Reconnects with the stored device, autoConnect flag and callback; transport 2 is
                // TRANSPORT_LE. The new handle replaces gatt, which GattCallback closed before
                // launching this task.
                BluetoothLeService bluetoothLeService = ((BluetoothLeService) target);
                BluetoothDevice bluetoothDevice = bluetoothLeService.device;
                Context applicationContext = bluetoothLeService.getApplicationContext();
                ((BluetoothLeService) target).gatt = bluetoothDevice.connectGatt(applicationContext, ((BluetoothLeService) target).autoConnect, ((BluetoothLeService) target).gattCallback, 2);
            }
            break;
        }
    }

    ConnectDelayTask(final int i, final Object o) {
        super();
        mode = i;
        target = o;
    }
}
