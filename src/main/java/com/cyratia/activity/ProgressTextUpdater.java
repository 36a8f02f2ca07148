/*
 * Posted from BackgroundFileTask to show which track is being received. It writes the message into
 * the TrackListActivity's progress dialog and resets that dialog's progress to 0.
 */
package com.cyratia.activity;

final class ProgressTextUpdater implements Runnable {
	final BackgroundFileTask owner;
	final String text;
    final int total;
    final int index;

    @Override
    public final void run() {
        String message = text;
        // With more than one file the text gets a position prefix: index 2, total 5 and ride give
        // "2/5   ride". A single file shows the text alone.
        if (total > 1) {
            message = ((TrackListActivity) owner.activity).formatText("%d/%d   %s", Integer.valueOf(index), Integer.valueOf(total), text);
        }
        ((TrackListActivity) owner.activity).progressDialog.setMessage(message);
        ((TrackListActivity) owner.activity).progressDialog.setProgress(0);
    }

    ProgressTextUpdater(BackgroundFileTask owner, String text, int total, int index) {
        super();
        this.owner = owner;
        this.text = text;
        this.total = total;
        this.index = index;
    }
}
