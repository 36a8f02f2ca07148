/*
 * Handles the cancelling of a dialog: when deleteOnCancel is set it deletes the given file first,
 * and in either case it then closes the CustomDialogFragment.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import java.io.File;

import app.dialog.CustomDialogFragment;

final class DialogCancelHandler implements DialogInterface.OnCancelListener {

    final boolean deleteOnCancel;
    final File file;
    final CustomDialogFragment callback;

    DialogCancelHandler(boolean deleteOnCancel, File file, CustomDialogFragment callback) {
        this.deleteOnCancel = deleteOnCancel;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (deleteOnCancel) {
            file.delete();
        }
        // Runs whether or not a delete was tried.
        callback.close();
    }
}
