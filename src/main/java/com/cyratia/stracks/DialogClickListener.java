/*
 * Handles dialog button clicks by kind, and payload is cast to a different type per kind. Kinds 0
 * and 1 start background tasks 2 and 3, kind 2 applies a string value, kind 3 stores which views
 * are visible, kind 4 saves a trimmed URL, kind 5 opens a help page, kind 6 restarts ANT+, kind 7
 * stores a location, kind 8 dismisses a dialog, and any other kind cancels a countdown and stamps
 * lastUpdate. Kinds 2 to 4 cast dialog to sTracksConfig, so it must be one for them.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Location;
import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dialog.CustomDialogFragment;

final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   final sTracksDialog dialog;
   final Object payload;

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      switch(this.kind) {
      case 0:
         (new BackgroundTask(2, this)).start();
         return;
      case 1:
         (new BackgroundTask(3, this)).start();
         return;
      case 2:
         ((sTracksConfig)this.dialog).applyValue((String)this.payload);
         return;
      case 3: {
         sTracksConfig config = (sTracksConfig)this.dialog;
         int checkedCount = 0;

         // payload must be a CheckBox array at least as long as viewNames, one box per view.
         for(int i = 0; i < config.viewNames.length; ++i) {
            if(((CheckBox[])this.payload)[i].isChecked()) {
               ++checkedCount;
            }
         }

         // At least one view must stay visible; with none checked the error shows, visibleMask is
         // unchanged and the dialog is not dismissed.
         if(checkedCount >= 1) {
            for(int i = 0; i < config.viewNames.length; ++i) {
               config.visibleMask[i] = ((CheckBox[])this.payload)[i].isChecked();
            }

            // Pages are rebuilt from the new mask before the layout is refreshed, and both layout
            // and config are saved before dismissing.
            config.updatePages();
            config.refreshLayout();
            config.saveLayout();
            config.saveConfig(true);
            dialogInterface.dismiss();
            return;
         }

         config.showError("At least one View must be checked");
         return;
      }
      case 4:
         ((sTracksConfig)this.dialog).extra_url = ((EditText)this.payload).getText().toString().trim();
         ((sTracksConfig)this.dialog).saveConfig(true);
         return;
      case 5:
         this.dialog.openHelpPage((String)this.payload);
         return;
      case 6:
         // A checked box also clears the four sensor ids and states and sends "disconnect" as the
         // restart argument; otherwise the argument is empty.
         if(((CheckBox)this.payload).isChecked()) {
            this.dialog.hrId = "";
            this.dialog.pwrId = "";
            this.dialog.cadId = "";
            this.dialog.tempId = "";
            this.dialog.hrStatus = "";
            this.dialog.pwrStatus = "";
            this.dialog.cadStatus = "";
            this.dialog.tempStatus = "";
            this.dialog.sendServiceCommand("ant_restart", "disconnect", null);
         } else {
            this.dialog.sendServiceCommand("ant_restart", "", null);
         }
         return;
      case 7:
         this.dialog.lastLocation = (Location)this.payload;
         return;
      case 8:
         ((CustomDialogFragment)this.payload).dismissDialog();
         return;
      default:
         ((CountDownTimer)this.payload).cancel();
         this.dialog.lastUpdate = System.currentTimeMillis();
      }
   }

   public DialogClickListener(sTracksDialog dialog, Object payload, int kind) {
      this.kind = kind;
      this.dialog = dialog;
      this.payload = payload;
   }
}
