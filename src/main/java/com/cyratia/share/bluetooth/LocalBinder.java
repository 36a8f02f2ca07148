package com.cyratia.share.bluetooth;

import android.os.Binder;

/**
 * Binder handed to clients in this process; it carries the bound service itself.
 */
final class LocalBinder extends Binder {

    /**
     * Clients in this process use the service object directly through this field.
     */
    final BluetoothLeService service;

    LocalBinder(final BluetoothLeService service) {
        super();
        this.service = service;
    }
}
