/*
 * Background task that chooses a notification or an indication from the properties bitmask and
 * passes the descriptor write to service.writeDescriptor with the matching value. Notify (0x10)
 * wins when both bits are set. With neither bit set, nothing is written.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import app.stats.BackgroundTask;

final class NotificationEnabler extends BackgroundTask {

    final BluetoothLeService service;

    /**
     * The bitmask is the one captured at construction, not re-read from the characteristic.
     */
    final int properties;

    final BluetoothGattCharacteristic characteristic;

    @Override
    public final void doWork() {
        if ((properties & 0x10) != 0x0) {
            service.log("ENABLE NOTIFICATION");
            service.writeDescriptor(this, characteristic, BluetoothLeService.NOTIFICATION_VALUE);
            return;
        }
        if ((properties & 0x20) != 0x0) {
            service.log("ENABLE INDICATION");
            service.writeDescriptor(this, characteristic, BluetoothLeService.INDICATION_VALUE);
        }
    }

    NotificationEnabler(final BluetoothLeService service, final int properties, final BluetoothGattCharacteristic characteristic) {
        super();
        this.service = service;
        this.properties = properties;
        this.characteristic = characteristic;
    }
}
