/*
 * Click handler shared by buttons of the config screen, chosen by kind. Kind 0 is the account
 * button: it clears the stored name and password, saves the config, sends logout to the service,
 * and resets the button and two labels to the logged-out look. Any other kind checks two
 * checkboxes and refills two number fields with their default values.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

final class ButtonClickListener implements View.OnClickListener {
   /**
    * The type depends on kind: a CustomDialogFragment for kind 0, a CheckBox otherwise. For other
    * kinds, button is also cast to CheckBox, and label1 and label2 are cast to EditText.
    */
   final Object target;
   final Button button;
   final TextView label1;
   final TextView label2;
   final sTracksConfig config;
   public final int kind;

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         // Handles the login/logout button; with no account name stored it opens the account dialog
         // and closes the dialog.
         case 0:
            if (this.config.userName.equals("")) {
               sTracksRoot root = this.config;
               root.showAccountDialog(((sTracksBasic) root).userName);
               ((CustomDialogFragment) this.target).close();
            }
            this.config.userName = "";
            this.config.userPassword = "";
            this.config.saveConfig(true);
            this.config.sendServiceCommand("logout", "", null);
            this.button.setText(this.config.loginText);
            this.button.setTextColor(-16744416);
            this.label1.setText(this.config.notLoggedInText);
            this.label2.setText("");
            return;
         default:
            ((CheckBox) this.target).setChecked(true);
            ((CheckBox) this.button).setChecked(true);
            EditText eText = (EditText) this.label1;
            sTracksRoot root = this.config;
            // formatSafe with "%.2f" shows a default of 1.5 as "1.50".
            eText.setText(root.formatSafe("%.2f", Float.valueOf(root.defaultFirstSetting)));
            eText = (EditText) this.label2;
            eText.setText(root.formatSafe("%.2f", Float.valueOf(root.defaultSecondSetting)));
      }
   }

   public ButtonClickListener(sTracksConfig sTracksConfig, Object obj, Button button, TextView textView, TextView textView2, int i) {
      this.kind = i;
      this.config = sTracksConfig;
      this.target = obj;
      this.button = button;
      this.label1 = textView;
      this.label2 = textView2;
   }
}
