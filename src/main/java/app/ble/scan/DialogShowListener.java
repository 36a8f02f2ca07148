/*
 * On dialog show, hides the progress view, starts a scan automatically when hasHeader is set and
 * titleText is empty, then passes the filter to onStatusChanged.
 */
package app.ble.scan;

import android.content.DialogInterface;
import android.view.View;

final class DialogShowListener implements DialogInterface.OnShowListener {
    final SensorScanner owner;

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        this.owner.progressView.setVisibility(View.GONE);
        SensorScanner sensorScanner = this.owner;
        // A non-empty titleText suppresses the automatic scan.
        if (sensorScanner.hasHeader && sensorScanner.titleText.equals("")) {
            this.owner.startScan();
        }
        SensorScanner sensorScanner2 = this.owner;
        sensorScanner2.onStatusChanged(sensorScanner2.sensorFilter);
    }

    DialogShowListener(SensorScanner sensorScanner) {
        this.owner = sensorScanner;
    }
}
