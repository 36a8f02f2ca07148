/*
 * Cancel handler for the scanner's dialog: it saves the auto-connect and filter checkbox choices
 * through onDeviceFound, drops all pending handler work and dismisses the dialog.
 */
package app.ble.scan;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final SensorScanner owner;

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        SensorScanner sensorScanner = this.owner;
        sensorScanner.autoConnectEnabled = sensorScanner.autoConnectBox.isChecked();
        SensorScanner sensorScanner2 = this.owner;
        sensorScanner2.onDeviceFound(sensorScanner2.sensorFilter, "auto_connect", sensorScanner2.autoConnectEnabled);
        SensorScanner sensorScanner3 = this.owner;
        sensorScanner3.filterEnabled = sensorScanner3.filterBox.isChecked();
        SensorScanner sensorScanner4 = this.owner;
        sensorScanner4.onDeviceFound(sensorScanner4.sensorFilter, "filter", sensorScanner4.filterEnabled);
        // Clearing the handler before dismissing keeps a queued runnable such as StopScanTask from
        // running after the dialog closes.
        this.owner.handler.removeCallbacksAndMessages(null);
        dialogInterface.dismiss();
    }

    DialogCancelListener(SensorScanner sensorScanner) {
        this.owner = sensorScanner;
    }
}
