/*
 * Runnable that carries a target and a payload onto the UI thread, with kind telling how to read
 * both. Kind 0 delivers an account response, kinds 1 and above 4 show a dialog, and kind 2 updates
 * the login status widgets. Kind 3 fills an address view, and kind 4 adds a checked, disabled
 * checkbox to a tile download layout.
 */
package com.cyratia.stracks;

import android.location.Address;
import android.view.View;
import android.widget.CheckBox;

import java.text.Format;
import java.text.SimpleDateFormat;

import app.dialog.CustomDialogFragment;
import app.util.ProtocolCodes;

final class UiTask implements Runnable {
   final Object target;
   final Object payload;
   public final int kind;

   @Override
   public final void run() {
      int kind = this.kind;
      switch (kind) {
         // Posted by AccountCallback kind 0, so handleResponse runs here on the handler's thread
         // rather than on the callback's thread.
         case 0:
            ((AccountCallback) this.target).account.handleResponse((String) this.payload);
            return;
         case 1:
            ((CustomDialogFragment) this.payload).showDialogDefault();
            return;
         case 2:
            ((sTracksConfig) ((BackgroundTask) this.target).target).disconnectButton.setEnabled(true);
            // The payload is a String array. An empty first entry means no account, and the
            // widgets are reset to the logged-out look, with the message label hidden and the
            // disconnect button removed from the layout.
            if (((String[]) this.payload)[0].equals("")) {
               sTracksInit config = (sTracksInit) ((BackgroundTask) this.target).target;
               config.statusLabel.setText(config.notLoggedInText);
               ((sTracksInit) ((BackgroundTask) this.target).target).detailLabel.setText("");
               config.connectButton.setText(config.loginText);
               ((sTracksInit) ((BackgroundTask) this.target).target).connectButton.setTextColor(-16744416);
               ((sTracksConfig) ((BackgroundTask) this.target).target).messageLabel.setVisibility(View.INVISIBLE);
               ((sTracksConfig) ((BackgroundTask) this.target).target).disconnectButton.setVisibility(View.GONE);
               return;
            }
            // expirySeconds is scaled to milliseconds for both the comparison with the clock and
            // the date format below.
            long j = ((sTracksConfig) ((BackgroundTask) this.target).target).expirySeconds * 1000L;
            if (System.currentTimeMillis() > j) {
               sTracksInit config = (sTracksInit) ((BackgroundTask) this.target).target;
               config.statusLabel.setText(config.loggedInText);
            } else {
               // With an expiry still in the future, the message label shows "bis  " followed by
               // the date in yyyy-MM-dd  HH:mm form.
               Format format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
               ((sTracksConfig) ((BackgroundTask) this.target).target).messageLabel.setText(ProtocolCodes.startBuilder("bis  ").append(format.format(Long.valueOf(j))).toString());
            }
            // From here the widgets get the logged-in look; the detail label joins the first two
            // payload entries with a space.
            sTracksInit config = (sTracksInit) ((BackgroundTask) this.target).target;
            config.statusLabel.setText(config.loggedInText);
            ((sTracksInit) ((BackgroundTask) this.target).target).detailLabel.setText(((String[]) this.payload)[0] + " " + ((String[]) this.payload)[1]);
            config.connectButton.setText(config.logoutText);
            ((sTracksInit) ((BackgroundTask) this.target).target).connectButton.setTextColor(-6291456);
            ((sTracksConfig) ((BackgroundTask) this.target).target).messageLabel.setVisibility(View.VISIBLE);
            ((sTracksConfig) ((BackgroundTask) this.target).target).disconnectButton.setVisibility(View.VISIBLE);
            return;
         case 3:
            // getMaxAddressLineIndex returns -1 for an address without lines, which makes the
            // count 0 and leaves the view with an empty string.
            int maxAddressLineIndex = ((Address) this.payload).getMaxAddressLineIndex() + 1;
            String str = "";
            // Example: a single line "a, b ,c" becomes the three lines "a", "b" and "c", since
            // each part is trimmed.
            if (maxAddressLineIndex == 1) {
               // a single address line is split at the commas
               String[] split = ((Address) this.payload).getAddressLine(0).split(",");
               for (int i = 0; i < split.length; i++) {
                  if (i > 0) {
                     str = ProtocolCodes.concatStrings(str, "\n");
                  }
                  str = ProtocolCodes.startBuilder(str).append(split[i].trim()).toString();
               }
               ((ReverseGeocodeTask) this.target).addressView.setText(str);
            } else {
               // With several lines, each one is placed on its own line as given, without
               // splitting or trimming.
               for (int i2 = 0; i2 < maxAddressLineIndex; i2++) {
                  if (i2 > 0) {
                     str = ProtocolCodes.concatStrings(str, "\n");
                  }
                  str = ProtocolCodes.startBuilder(str).append(((Address) this.payload).getAddressLine(i2)).toString();
               }
               ((ReverseGeocodeTask) this.target).addressView.setText(str);
            }
            return;
         case 4:
            CheckBox checkBox = ((TileDownloadTask) this.target).settingsDialog.newCheckBox();
            checkBox.setText(ProtocolCodes.startBuilder(" ").append((String) this.payload).toString());
            checkBox.setTypeface(((TileDownloadTask) this.target).typeface);
            checkBox.setTextSize(17.0f);
            checkBox.setEnabled(false);
            checkBox.setChecked(true);
            ((TileDownloadTask) this.target).layout.addView(checkBox);
            return;
         // Kind 1 and every kind above 4 do the same thing: they show the payload dialog with
         // showDialogDefault.
         default:
            ((CustomDialogFragment) this.payload).showDialogDefault();
      }
   }

   public UiTask(Object obj, Object obj2, int i) {
      this.kind = i;
      this.target = obj;
      this.payload = obj2;
   }
}
