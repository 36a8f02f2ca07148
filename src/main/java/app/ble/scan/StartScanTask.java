/*
 * Task that waits 2.5 s, starts the owner's LE scan with the filters and settings only when
 * filterEnabled is set, and then posts StopScanTask on the owner's handler to end the scan 10 s
 * later.
 */
package app.ble.scan;

import android.bluetooth.le.ScanSettings;

import app.stats.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

final class StartScanTask extends BackgroundTask {
    final SensorScanner owner;
    final List filters;
    final ScanSettings settings;

    @Override // app.stats.BackgroundTask
    public final void doWork() {
        try {
            // An interrupt during the pause is swallowed, and the scan still starts.
            Thread.sleep(2500);
        } catch (InterruptedException unused) {
        }
        SensorScanner sensorScanner = this.owner;
        if (sensorScanner.filterEnabled) {
            sensorScanner.leScanner.startScan(this.filters, this.settings, sensorScanner.scanCallback);
        } else {
            sensorScanner.leScanner.startScan(sensorScanner.scanCallback);
        }
        this.owner.handler.postDelayed(new StopScanTask(this), 10000L);
    }

    StartScanTask(SensorScanner owner, ArrayList list, ScanSettings scanSettings) {
        super();
        this.owner = owner;
        this.filters = list;
        this.settings = scanSettings;
    }
}
