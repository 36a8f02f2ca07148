/*
 * Responds to a dialog click on the track list with one of three actions chosen by kind: deleting
 * a track on a remote service, deleting or moving a local file, or opening a track for editing.
 * The types of first and second change with kind, so the caller must pass values that match it.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import java.io.File;

import app.dialog.CustomDialogFragment;

final class DialogClickHandler implements DialogInterface.OnClickListener {

    final TrackListActivity activity;
    final Object first, second;
    public final int kind;

    public DialogClickHandler(TrackListActivity activity, Object first, Object second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // For kind 0, first names the service and second names the track; Strava goes
                // through its login check and ActionTask, and any other service goes through
                // BackgroundActionTask kind 0, which reads this handler's activity and second.
                if (((String) first).equals("Strava")) {
                    if (activity.checkStravaLogin(true)) {
                        activity.updateTabs(true);
                        String id = activity.findStravaId((String) second);
                        if (id != null) {
                            new ActionTask(activity, id, 0).start();
                        }
                    }
                } else {
                    new BackgroundActionTask(0, this).start();
                }
                break;
            }
            case 1: {
                // A null first means the file in second is deleted; otherwise second is moved to
                // first. Either way the list is refreshed with refreshList(0, false).
                if ((File) first == null) {
                    ((File) second).delete();
                } else {
                    TrackListActivity.moveFile((File) second, (File) first);
                }
                activity.refreshList(0, false);
                break;
            }
            default: {
                // The default kind expects first to be a File and second the dialog fragment,
                // which is closed after editTrack returns.
                activity.editTrack((File) first, null);
                ((CustomDialogFragment) second).close();
                break;
            }
        }
    }
}
