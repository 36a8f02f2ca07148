/*
 * Dialog button handler that closes a CustomDialogFragment, hides its keyboard, or does both,
 * depending on action; actions 0 and 1 behave alike.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.CustomDialogFragment;

final class DialogButtonListener2 implements DialogInterface.OnClickListener {
   public final int action;
   final CustomDialogFragment dialog;

   @Override // android.content.DialogInterface.OnClickListener
   public final void onClick(DialogInterface dialogInterface, int i) {
      switch (this.action) {
         case 0:
            this.dialog.close();
            return;
         case 1:
            this.dialog.close();
            return;
         case 2:
            // Action 2 hides the keyboard before closing. Any action above 2 only hides the
            // keyboard and leaves the dialog open.
            this.dialog.hideKeyboard();
            this.dialog.close();
            return;
         default:
            this.dialog.hideKeyboard();
            return;
      }
   }

   public DialogButtonListener2(CustomDialogFragment customDialogFragment, int action) {
      this.action = action;
      this.dialog = customDialogFragment;
   }
}
