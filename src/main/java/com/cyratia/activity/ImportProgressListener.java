/*
 * Converts byte counts from a transfer into kilobyte values for a progress display and posts them
 * to the track list's UI handler. onTotalBytes posts the maximum and onProgress posts the current
 * value. Kind 0 posts ListRefreshRunnable with rounded values; any other kind posts
 * ImportProgressRunnable with truncated values.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialog;
import app.net.ProgressCallback;

final class ImportProgressListener extends ProgressCallback {

    public final int kind;
    final TrackListActivity activity;
    final ProgressDialog target;

    public ImportProgressListener(TrackListActivity activity, ProgressDialog dlg, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = dlg;
    }

    int lastValue = 0;

    @Override
    public void onProgress(int pos, int total) {
        switch (kind) {
            case 0: {
                // Rounds to the nearest KiB, so 1536 bytes gives 2; a post is made on every call.
                int v = (int) (pos / 1024.0f + 0.5f);
                activity.uiHandler.post(new ListRefreshRunnable(this, v, 1));
                break;
            }
            default: {
                // Truncates to whole KiB and posts only when the value changes. Since lastValue
                // starts at 0, no post is made until 1024 bytes have arrived.
                int v = pos / 1024;
                if (v != lastValue) {
                    activity.uiHandler.post(new ImportProgressRunnable(this, v, 1));
                    lastValue = v;
                }
                break;
            }
        }
    }

    @Override
    public void onTotalBytes(int total) {
        switch (kind) {
            case 0: {
                activity.logMessage("total bytes: " + total);
                int v = (int) (total / 1024.0f + 0.5f);
                activity.uiHandler.post(new ListRefreshRunnable(this, v, 0));
                break;
            }
            default: {
                int v = total / 1024;
                activity.logMessage("total bytes: " + total);
                activity.uiHandler.post(new ImportProgressRunnable(this, v, 0));
                break;
            }
        }
    }
}
