/*
 * Handles clicks on three account and ANT+ controls, picking the behaviour from action. Action 0
 * either starts the login activity or, when stravaUser is set, logs out and clears every stored
 * credential. Action 1 disables the disconnect button and calls schedule(0) then cancel on
 * stravaCallback. Any other action asks the service for an ANT+ update.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.view.View;

import com.cyratia.activity.StravaWebView;

final class AccountClickListener implements View.OnClickListener {
   public final int action;
   final sTracksConfig config;

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         // An empty stravaUser means no login is stored, so the click opens the login screen with
         // request code 9007; otherwise the same button logs out.
         if(this.config.stravaUser.equals("")) {
            this.config.startActivityForResult(new Intent(this.config, StravaWebView.class), 9007);
         } else {
            this.config.stravaCallback.logout();
            // Clearing all four credential fields sends the next click back into the login branch
            // above.
            this.config.stravaUser = "";
            this.config.stravaToken = "";
            this.config.stravaRefreshToken = "";
            this.config.stravaExpiry = 0L;
            // statusLabel is assigned when the accounts dialog is built (ConfigActionHandler, item
            // 15); while it is null no BackgroundTask 4 is started.
            if(this.config.statusLabel != null) {
               (new BackgroundTask(4, this.config)).start();
            }
         }
         return;
      case 1:
         this.config.disconnectButton.setEnabled(false);
         this.config.messageLabel.setText("bis");
         this.config.stravaCallback.schedule(0L);
         this.config.stravaCallback.cancel();
         return;
      default:
         this.config.showStatus("ANT+ Status Update");
         this.config.sendServiceCommand("ant_update", "", null);
      }
   }

   public AccountClickListener(sTracksInit init, int action) {
      this.action = action;
      this.config = init;
   }
}
