/*
 * Advances the progress dialog by one step; BulkDownloadTask posts one of these for each in-range
 * tile to the map handler.
 */
package app.map;

import app.dialog.ProgressDialog;

final class RefreshRunnable implements Runnable {
    final ProgressDialog view;

    RefreshRunnable(ProgressDialog progressDialog) {
        this.view = progressDialog;
    }

    @Override
    public final void run() {
        this.view.stepProgress();
    }
}
