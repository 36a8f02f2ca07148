/*
 * Checkbox listener whose owner is cast to a different type in each branch, so the object passed
 * in must match the kind given with it.
 */
package com.cyratia.stracks;

import android.widget.CompoundButton;

/**
 * Reacts to a checkbox change by kind: kind 0 is the live tracking option, kind 1 is tile selection, and
 * any other kind sets optionDisabled.
 */
final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
   final Object owner;
   public final int kind;

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
      switch (this.kind) {
         case 0:
            sTracksConfig sTracksConfig = (sTracksConfig) this.owner;
            sTracksConfig.liveTracking = z;
            sTracksConfig.saveConfig(true);
            // After liveTracking is saved, a non-empty user name is sent again with a login
            // command; with an empty name nothing is sent.
            if (!((sTracksConfig) this.owner).userName.equals("")) {
               sTracksConfig.sendServiceCommand("login", sTracksConfig.userName, null);
               return;
            }
            return;
         case 1:
            ((TileDownloadTask) ((UiRunnable) this.owner).task).dialog.runOnUiThread(new ActionRunnable(7, this));
            return;
         default:
            sTracksDialog sTracksDialog = (sTracksDialog) this.owner;
            // The stored flag is the inverse of the box, so a checked box means optionDisabled is
            // false.
            sTracksDialog.optionDisabled = z ^ true;
            sTracksDialog.saveConfig(true);
            return;
      }
   }

   public CheckChangeListener(int i, Object obj) {
      this.kind = i;
      this.owner = obj;
   }
}
