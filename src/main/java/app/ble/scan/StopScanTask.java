/*
 * Runnable that, when run, stops scanning on the scanner owned by the StartScanTask that posted
 * it.
 */
package app.ble.scan;

final class StopScanTask implements Runnable {
    final StartScanTask task;

    @Override // java.lang.Runnable
    public final void run() {
        this.task.owner.stopScanning();
    }

    StopScanTask(StartScanTask task) {
        this.task = task;
    }
}
