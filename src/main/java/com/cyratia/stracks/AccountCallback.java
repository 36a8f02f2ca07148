/*
 * Routes AccountStore callbacks to an sTracksAccount according to kind. Kind 1 forwards log text
 * to logMessage. Kind 0 hands each result to the account's handler instead of handling it on the
 * calling thread.
 */
package com.cyratia.stracks;

import android.content.Context;

import account.AccountStore;

final class AccountCallback extends AccountStore {
   final sTracksAccount account;
   public final int kind;

   @Override
   public final void onLog(String string) {
      switch (this.kind) {
         case 1:
            this.account.logMessage(string);
            return;
         default:
            return;
      }
   }

   @Override
   public final void onResult(String s) {
      switch (this.kind) {
         case 0:
            // The result is wrapped in UiTask kind 0, which calls handleResponse later on the
            // handler's thread; any other kind calls handleResponse directly on the callback's
            // thread.
            this.account.handler.post(new UiTask(this, s, 0));
            return;

         default:
            this.account.handleResponse(s);
            return;
      }
   }

   public AccountCallback(sTracksAccount sTracksAccount, Context context, float f, int i) {
      super(context, f);
      this.kind = i;
      this.account = sTracksAccount;
   }
}
