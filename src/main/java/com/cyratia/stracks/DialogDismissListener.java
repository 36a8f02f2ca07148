package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Cancel listener of the account dialog; the cancel itself closes the dialog, so no mode has more
 * to do.
 */
final class DialogDismissListener implements DialogInterface.OnCancelListener {
    public final int mode;

    DialogDismissListener(int mode) {
        this.mode = mode;
    }

    /**
     * Cancel keeps no input; only the OK button passes the name and password on.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
