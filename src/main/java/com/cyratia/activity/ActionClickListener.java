/*
 * Button listener for track list dialogs: every mode dismisses the owning dialog, and mode 1 first
 * reloads the track list through refreshList(0, false).
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

final class ActionClickListener implements DialogInterface.OnClickListener
{
    final CustomDialogFragment dialog;
    final TrackListActivity activity;
    public final int mode;

    /**
     * Handle User Input.
     */
    @Override public final void onClick(DialogInterface dialogInterface, int i)
    {
        // The pressed button index is ignored; only the mode fixed at construction decides, and
        // any mode other than 1 acts like 0.
        switch (mode)
        {
            case 0: // nothing to do
                dialog.dismiss();
                return;
            case 1:
                activity.refreshList(0, false);
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }

    public ActionClickListener(TrackListActivity _activity,
                               CustomDialogFragment _dialog,
                               int _mode)
    {
        mode = _mode;
        activity = _activity;
        dialog = _dialog;
    }
}
