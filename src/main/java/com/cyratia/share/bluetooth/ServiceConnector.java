/*
 * Handles the binding of the service that BleConnection.connect requests. Once bound, it takes the
 * service from the LocalBinder and copies the owner's type, ready flag and a LogForwarder onto it.
 * It then launches a mode-1 ConnectDelayTask that connects to the stored address 500 ms later. If
 * the service is lost, it closes the service and clears the owner's reference.
 */
package com.cyratia.share.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnector implements ServiceConnection{

    final BleConnection owner;

    /**
     * Target device address, used by the delayed connect task.
     */
    final String address;

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        owner.log("onServiceConnected");
        final BleConnection owner = this.owner;
        final String key_DATA = BluetoothLeService.KEY_DATA;
        // Assumes the binder is a LocalBinder; a null service inside it stops the connect here.
        owner.service = ((LocalBinder) binder).service;
        final BluetoothLeService btLeService = owner.service;
        if (btLeService == null) {
            owner.log("btLeService = null");
            return;
        }
        btLeService.scanFilter = owner.type;
        // The owner's ready flag becomes autoConnect, so setReady must be called before connect to
        // affect this bind.
        btLeService.autoConnect = owner.ready;
        btLeService.logSink = new LogForwarder(this);
        new ConnectDelayTask(1, this).launch();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        owner.log("onServiceDisconnected");
        BluetoothLeService btLeService = owner.service;
        if (btLeService != null) {
            // Closes the service before the owner's reference is dropped.
            btLeService.close();
        }
        owner.service = null;
    }

    ServiceConnector(final BleConnection owner, final String address) {
        super();
        this.owner = owner;
        this.address = address;
    }
}
