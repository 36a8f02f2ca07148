/*
 * Sets the dialog title to "Radar  start -- end" on the handler thread; BulkDownloadTask passes
 * the oldest and newest frame times, formatted as HH:mm.
 */
package app.map;

import app.dialog.ProgressDialog;

final class StatusUpdater implements Runnable {
    final ProgressDialog view;
    final String startLabel;
    final String endLabel;

    @Override
    public final void run() {
        this.view.setProgressTitle("Radar  " + this.startLabel + " -- " + this.endLabel);
    }

    StatusUpdater(ProgressDialog progressDialog, String startLabel, String endLabel) {
        this.view = progressDialog;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
    }
}
