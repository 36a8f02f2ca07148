/*
 * Adds the account sign-in dialog and the handling of the server's text replies to the
 * configuration screen. showAccountDialog prepares an AccountStore client for the primary host,
 * fills a name field and a masked password field, and hands all three to the listener on the
 * positive button.
 */
package com.cyratia.stracks;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import account.AccountStore;

public abstract class sTracksAccount extends sTracksConfig {
    String defaultAccount = "";

    String deviceId = "";

    /** Shows a server reply that is not "ok ..." (from any thread: showStatus posts it). */
    final void handleResponse(String reply) {
        // For example "error wrong password" shows "wrong password", any other reply not starting
        // with "ok" is shown whole, and "ok" or "ok 2" shows nothing.
        if (!reply.startsWith("ok"))
            showStatus(reply.startsWith("error ") ? reply.substring(6) : reply);
    }

    @Override
    public final void showAccountDialog(String who) {
        // A null name falls back to defaultAccount, because the name is written into the field and
        // its length places the cursor.
        if (who == null) who = this.defaultAccount;
        // The client is set to port 9667 on the primary host before the dialog opens and is used
        // here only by the positive button's listener.
        AccountStore client = new AccountCallback(this,this, this.appVersion,1);
        client.setHost(this.primaryHost);
        client.setPort(9667);
        client.setTimeout(10000);
        CustomDialogFragment builder= new CustomDialogFragment(this,"sTracks");
        builder.setWindowAnimations(2131558411);
        builder.setNotCancelable();
        View v = builder.inflateView(2131296279);
        TextView label = (TextView)v.findViewById(2131165625);
        label.setText(this.accountLabelText);
        EditText edit = (EditText)v.findViewById(2131165623);
        edit.setInputType(32);
        edit.setText(who);
        edit.requestFocus();
        // Puts the cursor after the prefilled name.
        edit.setSelection(who.length());
        label = (TextView)v.findViewById(2131165504);
        label.setText(this.accountTitle);
        EditText editPass = (EditText)v.findViewById(2131165502);
        // The password field always starts empty; the eye icon's listener gets this field.
        editPass.setText("");
        editPass.setTransformationMethod(new PasswordTransformationMethod());
        ImageView eye = (ImageView)v.findViewById(2131165501);
        eye.setClickable(true);
        eye.setOnClickListener(new ConfigClickListener(this, editPass, 2));
        if (sTracksRoot.extraFeatures) {
            builder.setTitleClickListener(new ConfigClickListener2(this, edit, editPass, 0));
        }
        builder.setOnCancelListener(new DialogDismissListener(1));
        // The positive listener gets both fields and the client; the negative button, labelled
        // with the title plus " ?", gets only the name field.
        builder.setPositiveButton(this.positiveLabel, new DialogActionListener2(this, edit, editPass, client, 0));
        builder.setNegativeButton(this.accountTitle + " ?", new DialogClickListener(this, edit,1));
        builder.showDialog(false);
    }
}
