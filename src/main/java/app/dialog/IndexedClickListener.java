package app.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Routes a click on one of the dialog's own buttons to the listener set for it: 0 cancel, 1
 * photo, 2 OK, 3 logo, 4 title image.
 */
final class IndexedClickListener implements View.OnClickListener {

    final CustomDialogFragment owner;

    public final int index;

    IndexedClickListener(CustomDialogFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // Index 3 and every index above it only call their listener, and these clicks never close
        // the dialog. Any index other than 0 to 3 goes to the title image listener.
        switch (index) {
            case 0:
                press(this.owner.negativeListener, DialogInterface.BUTTON_NEGATIVE);
                break;
            case 1:
                press(this.owner.photoListener, DialogInterface.BUTTON_NEUTRAL);
                break;
            case 2:
                press(this.owner.positiveListener, DialogInterface.BUTTON_POSITIVE);
                break;
            case 3:
                if (this.owner.logoListener != null) this.owner.logoListener.onClick(this.owner.getDialog(), index);
                break;
            default:
                if (this.owner.titleImageListener != null) this.owner.titleImageListener.onClick(this.owner.getDialog(), index);
                break;
        }
    }

    /**
     * The listener runs first, while the dialog is still open, and the dismiss comes after it. A
     * null listener still lets the button close the dialog.
     */
    private void press(DialogInterface.OnClickListener listener, int which) {
        if (listener != null) listener.onClick(this.owner.getDialog(), which);
        // A button closes the dialog unless it was made not cancelable.
        if (this.owner.cancelable) this.owner.dismiss();
    }
}
