/*
 * Background task that writes one characteristic through the service's GATT handle and then waits
 * for the write callback. The first loop retries writeCharacteristic while it returns false. The
 * second loop polls service.ready, which GattCallback.onCharacteristicWrite sets.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.fragment.app.TextJoins;

import app.stats.BackgroundTask;
import app.util.ProtocolCodes;

final class CharacteristicWriter extends BackgroundTask {

    final BluetoothLeService service;

    final BluetoothGattCharacteristic characteristic;

    @Override
    public final void doWork() {
        service.log("WRITE CHARACTERISTIC");
        int n = 0;
        // Allows at most 11 calls: the first plus 10 retries, each 250 ms apart, logged as "FAILED
        // 1" to "FAILED 10". After that it moves on as if written.
        while (!service.gatt.writeCharacteristic(characteristic)) {
            if (n >= 10) {
                break;
            }
            service.log(TextJoins.join("FAILED ", n + 1));
            try {
                Thread.sleep(250L);
            } catch (InterruptedException ignored) {
            }
            ++n;
        }
        // wait for the write callback to confirm the write
        service.ready = false;
        service.counter = 0;
        // Post-increment lets the body run with counter 1 through 100, so the wait gives up
        // silently after about 25 seconds without an error.
        while (!service.ready && service.counter++ < 100) {
            service.log(ProtocolCodes.startBuilder("charact count = ").append(service.counter).toString());
            try {
                Thread.sleep(250L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    CharacteristicWriter(final BluetoothLeService service, final BluetoothGattCharacteristic characteristic) {
        super();
        this.service = service;
        this.characteristic = characteristic;
    }
}
