/*
 * When the progress dialog is canceled, resets radarFrame to 0, refreshes the status and closes
 * the dialog, which BulkDownloadTask checks through isProgressOpen before each tile.
 */
package app.map;

import android.content.DialogInterface;

import app.dialog.ProgressDialog;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final TileMapView map;
    final ProgressDialog progress;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.map.radarFrame = 0;
        this.map.updateStatus();
        this.progress.closeProgress();
    }

    DownloadCancelListener(TileMapView tileMapView, ProgressDialog progressDialog) {
        this.map = tileMapView;
        this.progress = progressDialog;
    }
}
