/*
 * Abstract OK/Cancel prompt. Subclasses implement onPositiveClick, which the OK button's
 * DialogButtonListener with index 0 calls; Cancel's index 1 does nothing there.
 */
package app.dialog;

import androidx.fragment.app.FragmentActivity;

import app.HtmlCompat;

public abstract class ConfirmDialog {

    CustomDialogFragment dialog;

    public ConfirmDialog(FragmentActivity activity, String title, String message) {

        this.dialog = new CustomDialogFragment(activity, title);
        // The HTML is parsed and its tags dropped, so only plain text reaches the dialog.
        this.dialog.setMessage(HtmlCompat.fromHtml(message).toString());
        this.dialog.setPositiveButton("OK", new DialogButtonListener(this, 0));
        this.dialog.setNegativeButton("Cancel", new DialogButtonListener(this, 1));
    }

    public final void redisplay() {
        this.dialog.showDialog(false);
    }

    public abstract void onPositiveClick();

}
