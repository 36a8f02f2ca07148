/*
 * Dialog button handler whose action code picks the behaviour. Action 0 calls onDeviceSelected
 * with the scanner's filter. Action 1 toggles scanning. Any other value saves the checkbox choices
 * and then acts on the cancel button's current label. The button labels serve as the state marker,
 * so which branch runs depends on text set elsewhere on the panel.
 */
package app.ble.scan;

import android.content.DialogInterface;
import android.widget.TextView;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    final SensorScanner owner;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                SensorScanner sensorScanner = this.owner;
                sensorScanner.onDeviceSelected(sensorScanner.sensorFilter);
                return;
            case 1:
                // The OK button's text is the switch: "Stop" stops scanning, and any other text
                // starts a scan.
                if (this.owner.panel.getOkButton().getText().equals("Stop")) {
                    this.owner.stopScanning();
                    return;
                } else {
                    this.owner.startScan();
                    return;
                }
            default:
                // Passing null drops every pending callback and message on the handler, including
                // a StopScanTask queued by StartScanTask.
                this.owner.handler.removeCallbacksAndMessages(null);
                TextView textView = this.owner.panel.getCancelButton();
                SensorScanner sensorScanner2 = this.owner;
                // Checkbox choices are saved through onDeviceFound before any label is acted on,
                // the same way DialogCancelListener does on cancel.
                sensorScanner2.autoConnectEnabled = sensorScanner2.autoConnectBox.isChecked();
                SensorScanner sensorScanner3 = this.owner;
                sensorScanner3.onDeviceFound(sensorScanner3.sensorFilter, "auto_connect", sensorScanner3.autoConnectEnabled);
                SensorScanner sensorScanner4 = this.owner;
                sensorScanner4.filterEnabled = sensorScanner4.filterBox.isChecked();
                SensorScanner sensorScanner5 = this.owner;
                sensorScanner5.onDeviceFound(sensorScanner5.sensorFilter, "filter", sensorScanner5.filterEnabled);
                CharSequence text = textView.getText();
                // The label checks below are independent ifs, each re-reading the current text; a
                // "Done" label dismisses the panel.
                if (text.equals("Done")) {
                    String str = this.owner.sensorFilter;
                    this.owner.panel.dismiss();
                }
                // When the label equals connectText, the stored subtitleText is passed to
                // onDeviceUpdated, the same call DeviceClickListener makes with a device address.
                if (textView.getText().equals(this.owner.connectText)) {
                    SensorScanner sensorScanner6 = this.owner;
                    sensorScanner6.onDeviceUpdated(sensorScanner6.sensorFilter, sensorScanner6.subtitleText);
                }
                // When the label equals disconnectText, onDeviceRemoved runs first; the title and
                // subtitle are cleared and the UI refreshed only if state is 0 afterwards.
                if (textView.getText().equals(this.owner.disconnectText)) {
                    SensorScanner sensorScanner7 = this.owner;
                    sensorScanner7.onDeviceRemoved(sensorScanner7.sensorFilter);
                    if (this.owner.state == 0) {
                        SensorScanner sensorScanner8 = this.owner;
                        sensorScanner8.subtitleText = "";
                        sensorScanner8.titleText = "";
                        sensorScanner8.refreshUi();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public DialogButtonListener(SensorScanner sensorScanner, int i) {
        this.action = i;
        this.owner = sensorScanner;
    }
}
