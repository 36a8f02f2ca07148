/*
 * Forwards a dialog button click to a ConfirmDialog. Index 0 calls onPositiveClick; any other
 * index, such as Cancel's 1, is ignored, and the which argument is unused.
 */
package app.dialog;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int index;

    final ConfirmDialog owner;

    public DialogButtonListener(ConfirmDialog owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0:
                this.owner.onPositiveClick();
                return;
            default:
                return;
        }
    }
}
