/*
 * Dispatches menu selections by itemId, with mode choosing one of two tables. Mode 0 serves the
 * drawer: it opens maps, URLs, files, activities and dialogs such as settings, ANT+ status and
 * accounts, mostly by reading and writing fields on owner. Item 14 builds a second handler with
 * mode 1 as owner.popupMenu, and that handler's selections go through the default table, which
 * sets up sensor panels or disconnects all Bluetooth devices. onHide only undoes the bold entry
 * that item 14 marked in owner.selectedTextView. Activities started for a result use request codes
 * 9004 and 9009.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import app.dialog.DialogCallback;
import app.util.ProtocolCodes;

import com.cyratia.activity.FilePickerActivity;
import com.cyratia.activity.WayPointListActivity;

import java.util.ArrayList;
import java.util.Timer;

final class ConfigActionHandler extends DialogCallback {
   /**
    * 0 selects the drawer table in onItemSelected; every other value takes the popup table, while
    * onHide acts only on 1.
    */
   public final int mode;
   final sTracksInit owner;

   @Override
   public final void onItemSelected(View view, int position, int itemId) {
      switch(this.mode) {
      case 0: {
         sTracksInit owner = this.owner;
         // A null view is only reported, not rejected; item 14 on SDK 30 and above casts view to
         // LinearLayout, so it needs a real view there.
         if(view == null) {
            owner.showStatus("view = null");
         }

         // Every item but 14 closes the drawer first; item 14 opens a popup anchored to a view
         // instead (on SDK 30 and above, the selected entry itself).
         if(itemId != 14) {
            owner.drawerMenu.hide();
         }

         switch(itemId) {
         case 1:
            owner.openWayPointMap(ProtocolCodes.startBuilder("Waypoint ").append(owner.waypointName).toString(), true);
            break;
         case 2:
            owner.openWayPointMap("Home", false);
            break;
         case 3:
            // The live profile address is assembled from baseUrl, the fixed path "/biking/",
            // userName and the fixed page and query string appended at the end.
            owner.openUrl(ProtocolCodes.startBuilder(ProtocolCodes.appendAndBuild(new StringBuilder(), owner.baseUrl, "/biking/")).append(owner.userName).toString()
                  + "/create_page.cgi?cmd=prof2&trk=live");
            break;
         case 4:
            owner.openFileViewer(owner.trackFile);
            break;
         case 5:
            owner.openFileViewer(owner.logFile);
            break;
         case 6:
         // Items 6 and 10 open the same settings list dialog.
         case 10: {
            CustomDialogFragment settingsDialog = new CustomDialogFragment(owner);
            settingsDialog.setTitle(owner.dialogTitle);
            settingsDialog.setLogo(2131099715, new DialogButtonListener2(settingsDialog, 1));
            ArrayList items = new ArrayList<>();
            // Each SettingsItem pairs a label with a number; the numbers run 3 to 10 and then 0 to
            // 2, so list position and that number differ (the first row carries 3).
            items.add(new SettingsItem(owner, owner.menuItem1, 3));
            items.add(new SettingsItem(owner, owner.menuItem2, 4));
            items.add(new SettingsItem(owner, owner.menuItem3, 5));
            items.add(new SettingsItem(owner, owner.menuItem4, 6));
            items.add(new SettingsItem(owner, owner.menuItem5, 7));
            items.add(new SettingsItem(owner, "Bluetooth", 8));
            items.add(new SettingsItem(owner, owner.menuItem6, 9));
            items.add(new SettingsItem(owner, owner.menuItem7, 10));
            items.add(new SettingsItem(owner, owner.menuItem8, 0));
            items.add(new SettingsItem(owner, owner.menuItem9, 1));
            items.add(new SettingsItem(owner, owner.menuItem10, 2));
            ColoredArrayAdapter adapter = new ColoredArrayAdapter(owner, owner, items);
            ListView listView = settingsDialog.newListView();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new SettingsItemClickListener());
            settingsDialog.wrapView(listView);
            // The dialog is kept in owner.pickerDialog before it is shown, and its cancel listener
            // is attached only after showDialog.
            owner.pickerDialog = settingsDialog;
            settingsDialog.showDialog(true);
            settingsDialog.setOnCancelListener(new ConfigCancelListener(owner, 1));
            break;
         }
         case 7:
            owner.setupPanel("all");
            break;
         case 8:
            owner.showInfoDialog();
            break;
         case 9: {
            // Item 9 hides the title, pager and bottom panel and shows the four extra panels
            // instead.
            owner.titleLayout.setVisibility(View.GONE);
            owner.pager.setVisibility(View.GONE);
            owner.bottomPanel.setVisibility(View.GONE);
            owner.extraPanelA.setVisibility(View.VISIBLE);
            owner.extraPanelB.setVisibility(View.VISIBLE);
            owner.extraPanelC.setVisibility(View.VISIBLE);
            // The dial becomes a square of 45 % of screen width; for 1080 px, (int)(1080 * 0.45F)
            // gives 486 px for both sides.
            int size = (int)(owner.screenWidth * 0.45F);
            owner.dialView.getLayoutParams().width = size;
            owner.dialView.getLayoutParams().height = size;
            owner.extraPanelD.setVisibility(View.VISIBLE);
            break;
         }
         case 11:
            owner.openTrackList();
            break;
         case 12: {
            owner.logMessage("Start Waypoint List");
            // The waypoint list gets the primary host with fixed port 9667, the waypoint file
            // path, the credentials, language and dialog style; its result returns with code 9004.
            Intent intent = new Intent(owner.activity, WayPointListActivity.class);
            String path = owner.waypointFile.getPath();
            intent.putExtra("extra_server_host", owner.primaryHost);
            intent.putExtra("extra_server_port", 9667);
            intent.putExtra("extra_file_path", path);
            intent.putExtra("extra_user_name", owner.userName);
            intent.putExtra("extra_password", owner.userPassword);
            intent.putExtra("extra_language", owner.language);
            intent.putExtra("extra_dialog_style", owner.dialogStyle);
            owner.startActivityForResult(intent, 9004);
            break;
         }
         case 13: {
            // ANT+ state 0 means the plugin is missing, so the not-available notice takes the place
            // of the dialog.
            if(owner.antState == 0) {
               owner.showAntNotAvailable();
               break;
            }

            // the ANT+ dialog is already open
            if(owner.antDialogView != null) {
               break;
            }

            // From here the dialog is built only when ANT+ state is non-zero and no ANT+ dialog is
            // showing.
            CustomDialogFragment antDialog = new CustomDialogFragment(owner);
            antDialog.setFullWidth();
            antDialog.setTitle(ProtocolCodes.startBuilder("ANT+ ").append(owner.antSuffix).toString());
            // Clicking the title runs AccountClickListener action 2, which shows a status line and
            // sends the "ant_update" service command.
            antDialog.setTitleClickListener(new AccountClickListener(owner, 2));
            if(owner.showTitleImage) {
               antDialog.setTitleImage(new DialogResetListener(3, owner));
            }

            View antView = antDialog.inflateView(2131296276);
            TextView pluginsView = (TextView)antView.findViewById(2131165549);
            pluginsView.setText("ANT+ Plugins Service  ");
            // Installed services show their version in one color; a missing version shows "not
            // installed." in another.
            if(owner.antPluginsVersion != null) {
               pluginsView.setTextColor(-15658735);
               pluginsView.append(owner.antPluginsVersion);
            } else {
               pluginsView.setTextColor(-6291456);
               pluginsView.append("not installed.");
            }

            TextView radioView = (TextView)antView.findViewById(2131165550);
            radioView.setText("ANT+ Radio Service  ");
            if(owner.antRadioVersion != null) {
               radioView.setTextColor(-15658735);
               radioView.append(owner.antRadioVersion);
            } else {
               radioView.setTextColor(-6291456);
               radioView.append("not installed.");
            }

            TextView usbView = (TextView)antView.findViewById(2131165551);
            usbView.setText("ANT+ USB Service  ");
            usbView.setTextColor(-15658735);
            String usbVersion = owner.antUsbVersion;
            // The USB row keeps the installed color; with no version it shows the missing notice
            // only when antState is 0 and is hidden otherwise.
            if(usbVersion != null) {
               usbView.append(usbVersion);
            } else if(owner.antState == 0) {
               usbView.append("not installed.");
            } else {
               usbView.setVisibility(View.GONE);
            }

            TextView hrNameView = (TextView)antView.findViewById(2131165529);
            TextView hrIdView = (TextView)antView.findViewById(2131165530);
            TextView hrStatusView = (TextView)antView.findViewById(2131165528);
            TextView hrValueView = (TextView)antView.findViewById(2131165526);
            Button hrButton = (Button)antView.findViewById(2131165527);
            TextView pwrNameView = (TextView)antView.findViewById(2131165536);
            TextView pwrIdView = (TextView)antView.findViewById(2131165537);
            TextView pwrStatusView = (TextView)antView.findViewById(2131165535);
            TextView pwrValueView = (TextView)antView.findViewById(2131165531);
            Button pwrButton = (Button)antView.findViewById(2131165532);
            Button pwrCalibrateButton = (Button)antView.findViewById(2131165533);
            Button pwrAutoZeroButton = (Button)antView.findViewById(2131165534);
            TextView cadNameView = (TextView)antView.findViewById(2131165541);
            TextView cadIdView = (TextView)antView.findViewById(2131165542);
            TextView cadStatusView = (TextView)antView.findViewById(2131165540);
            TextView cadValueView = (TextView)antView.findViewById(2131165538);
            Button cadButton = (Button)antView.findViewById(2131165539);
            TextView tempNameView = (TextView)antView.findViewById(2131165546);
            TextView tempIdView = (TextView)antView.findViewById(2131165547);
            TextView tempStatusView = (TextView)antView.findViewById(2131165545);
            TextView tempValueView = (TextView)antView.findViewById(2131165543);
            Button tempButton = (Button)antView.findViewById(2131165544);
            // One Timer is shared by the six button listeners below: four sensor toggles and the
            // two power buttons.
            Timer timer = new Timer();
            hrNameView.setText(owner.hrTitle);
            hrIdView.setText(owner.hrId);
            pwrNameView.setText(owner.pwrTitle);
            pwrIdView.setText(owner.pwrId);
            cadNameView.setText(owner.cadTitle);
            cadIdView.setText(owner.cadId);
            tempNameView.setText(owner.tempTitle);
            tempIdView.setText(owner.tempId);
            // The hr, pwr, cad and temp rows get indices 0 to 3, and each toggle also gets that
            // row's status view.
            hrButton.setOnClickListener(new SensorToggleClickListener(owner, timer, hrStatusView, 0));
            pwrButton.setOnClickListener(new SensorToggleClickListener(owner, timer, pwrStatusView, 1));
            cadButton.setOnClickListener(new SensorToggleClickListener(owner, timer, cadStatusView, 2));
            tempButton.setOnClickListener(new SensorToggleClickListener(owner, timer, tempStatusView, 3));
            pwrCalibrateButton.setOnClickListener(new ConfigClickListener(owner, timer, 0));
            pwrAutoZeroButton.setOnClickListener(new ConfigClickListener(owner, timer, 1));
            // Positive and negative buttons use DialogResetListener kinds 4 and 5, and dismissal
            // goes to ConfigDismissListener.
            antDialog.setPositiveButton(owner.positiveLabel, new DialogResetListener(4, owner));
            antDialog.setNegativeButton("Reset", new DialogResetListener(5, owner));
            antDialog.setOnDismissListener(new ConfigDismissListener(owner));
            antDialog.showDialog(true);
            // antDialogView is set only after showDialog; the guard at the top of this case tests
            // it, so selecting item 13 again while it is non-null does nothing. The four panel
            // refreshes run after this assignment.
            owner.antDialogView = antView;
            owner.refreshHrPanel();
            owner.refreshPwrPanel();
            owner.refreshCadPanel();
            owner.refreshTempPanel();
            break;
         }
         case 14: {
            // Without featureEnabled the sensor popup is replaced by a help message.
            if(!sTracksRoot.featureEnabled) {
               owner.showMessage("Bluetooth Support", owner.helpUrl);
               break;
            }

            (owner.popupMenu = new ConfigActionHandler(owner, owner, 1)).create();
            owner.popupMenu.setWidth(owner.dpToPx(175.0F));
            owner.popupMenu.setSelection(0);
            owner.popupMenu.addItem(owner.hrTitle, 0, 1);
            owner.popupMenu.addItem(owner.pwrTitle, 0, 2);
            owner.popupMenu.addItem(owner.cadTitle, 0, 3);
            owner.popupMenu.addItem(owner.ownDeviceLabel, 0, 4);
            // With advancedEnabled, temperature, "Fitness" and "All Devices" are added as
            // separated entries with ids 5 to 7 and a different color.
            if(sTracksRoot.advancedEnabled) {
               owner.popupMenu.addSeparatedItem(owner.tempTitle, -65536, 5);
               owner.popupMenu.addSeparatedItem("Fitness", -65536, 6);
               owner.popupMenu.addSeparatedItem("All Devices", -65536, 7);
            }

            // On SDK 30 and above the popup anchors to the selected drawer entry, whose TextView
            // children are made bold until onHide of the popup clears them.
            if(Build.VERSION.SDK_INT >= 30) {
               owner.popupMenu.setAnchor(view);
               ViewGroup group = (LinearLayout)view;
               // highlight the text of the menu entry the popup is anchored to
               for(int index = 0; index < group.getChildCount(); ++index) {
                  View child = group.getChildAt(index);
                  if(child instanceof TextView) {
                     (owner.selectedTextView = (TextView)child).setTypeface(null, 1);
                  }
               }

               // Here the popup is shifted up by 15 dp from that entry.
               int offset = owner.dpToPx(15.0F);
               owner.popupMenu.showAt(10, -offset, 2131558411);
               break;
            }

            // Below SDK 30 the popup anchors to one fixed view and moves down by 50 dp per list
            // position; if dpToPx(50) returns 150, position 3 gives an offset of 450.
            View anchor = owner.findViewById(2131165452);
            owner.popupMenu.setAnchor(anchor);
            int offset = owner.dpToPx(50.0F) * position;
            owner.popupMenu.showAt(1, offset, 2131558411);
            break;
         }
         case 15: {
            CustomDialogFragment accountsDialog = new CustomDialogFragment(owner);
            // The dialog's help link points to the page "accounts.html".
            owner.attachHelpLink(accountsDialog, "accounts.html");
            accountsDialog.setTitle("Accounts");
            accountsDialog.setLogo(2131099715, new DialogButtonListener2(accountsDialog, 0));
            View accountsView = accountsDialog.inflateView(2131296265);
            View liveTrackingPanel = (LinearLayout)accountsView.findViewById(2131165434);
            // Without featureEnabled the live tracking panel is hidden, and the login button
            // further down is greyed and disabled.
            if(!sTracksRoot.featureEnabled) {
               liveTrackingPanel.setVisibility(View.GONE);
            }

            TextView promptView = (TextView)accountsView.findViewById(2131165625);
            CheckBox liveTrackingBox = accountsDialog.findCheckBox(2131165305);
            liveTrackingBox.setText("  Live Tracking");
            liveTrackingBox.setChecked(owner.liveTracking);
            liveTrackingBox.setOnCheckedChangeListener(new CheckChangeListener(0, owner));
            // An empty userName means logged out: the login prompt shows and the live tracking
            // checkbox is hidden.
            if(owner.userName.equals("")) {
               promptView.setText(owner.loginPrompt);
               liveTrackingBox.setVisibility(View.GONE);
            } else {
               promptView.setText(owner.logoutPrompt);
               liveTrackingBox.setVisibility(View.VISIBLE);
            }

            TextView userView = (TextView)accountsView.findViewById(2131165624);
            userView.setText(owner.userName);
            (owner.statusLabel = (TextView)accountsView.findViewById(2131165243)).setText(owner.logoutPrompt);
            (owner.detailLabel = (TextView)accountsView.findViewById(2131165242)).setText(" ... ");
            (owner.messageLabel = (TextView)accountsView.findViewById(2131165241)).setText("");
            owner.connectButton = (Button)accountsView.findViewById(2131165272);
            owner.disconnectButton = (Button)accountsView.findViewById(2131165273);
            // statusLabel was just looked up and is null only if the layout lacks that view;
            // BackgroundTask 4 is started only when it was found.
            if(owner.statusLabel != null) {
               (new BackgroundTask(4, owner)).start();
            }

            Button loginButton = (Button)accountsView.findViewById(2131165271);
            if(!sTracksRoot.featureEnabled) {
               loginButton.setTextColor(-3355444);
               loginButton.setEnabled(false);
            } else if(owner.userName.equals("")) {
               loginButton.setText(owner.loginText);
               loginButton.setTextColor(-16744416);
            } else {
               loginButton.setText(owner.logoutText);
               loginButton.setTextColor(-6291456);
            }

            // Button listeners are attached after the dialog is shown.
            accountsDialog.showDialog(true);
            loginButton.setOnClickListener(new ButtonClickListener(owner, accountsDialog, loginButton, promptView, userView, 0));
            // Connect runs AccountClickListener action 0 (login, or logout when a user is stored)
            // and disconnect runs action 1.
            owner.connectButton.setOnClickListener(new AccountClickListener(owner, 0));
            owner.disconnectButton.setOnClickListener(new AccountClickListener(owner, 1));
            break;
         }
         case 16:
            owner.openCourseList(null);
            break;
         case 17: {
            // Opens the system application details screen for this package through a "package:"
            // URI.
            Uri uri = Uri.parse(ProtocolCodes.startBuilder("package:").append(owner.packageName).toString());
            owner.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
            break;
         }
         case 18: {
            // The file picker starts at programFolder and returns with request code 9009.
            Intent intent = new Intent(owner, FilePickerActivity.class);
            intent.putExtra("file_path", owner.programFolder.getPath());
            owner.startActivityForResult(intent, 9009);
            break;
         }
         default:
            break;
         }
         return;
      }
      default:
         // The popup table always closes the drawer before handling the item.
         this.owner.drawerMenu.hide();
         switch(itemId) {
         case 1:
            this.owner.setupPanel("hrt");
            break;
         case 2:
            this.owner.setupPanel("pwr");
            break;
         case 3:
            this.owner.setupPanel("cad");
            break;
         // Item 4 asks the service to disconnect all Bluetooth devices, then clears the stored
         // address, name, signal value and connection state of the heart rate, power, cadence,
         // temperature and fitness devices.
         case 4: {
            this.owner.sendServiceCommand("bt_disconnect", "all", "");
            sTracksInit owner = this.owner;
            owner.bt_hrate_connect_address = "";
            owner.bt_hrate_connect_name = "";
            owner.btHrtModel = "";
            owner.btHrtRssi = 0;
            owner.BT_hr_connState = "";
            owner.bt_power_connect_address = "";
            owner.bt_power_connect_name = "";
            owner.btPwrModel = "";
            owner.btPwrRssi = 0;
            owner.BT_pwr_connState = "";
            owner.bt_cadence_connect_address = "";
            owner.bt_cadence_connect_name = "";
            owner.btCadRssi = 0;
            owner.BT_cad_connState = "";
            owner.bt_temp_connect_address = "";
            owner.bt_temp_connect_name = "";
            owner.btTmpRssi = 0;
            owner.BT_tmp_connState = "";
            owner.bt_fitness_connect_address = "";
            owner.bt_fitness_connect_name = "";
            owner.btFitRssi = 0;
            owner.BT_fit_connState = "";
            // saveConfig(true) persists the cleared device fields so the devices stay cleared
            // after a restart.
            owner.saveConfig(true);
            break;
         }
         case 5:
            this.owner.setupPanel("tmp");
            break;
         case 6:
            this.owner.setupPanel("fit");
            break;
         case 7:
            this.owner.setupPanel("all");
            break;
         default:
            break;
         }
         return;
      }
   }

   @Override
   public final void onHide() {
      // Only a mode-1 popup resets the entry it bolded on opening; nulling the field makes a
      // second hide do nothing.
      switch(this.mode) {
      case 1: {
         TextView selected = this.owner.selectedTextView;
         if(selected != null) {
            selected.setTypeface(null, 0);
            this.owner.selectedTextView.setTextColor(-16777216);
            this.owner.selectedTextView = null;
         }
         return;
      }
      default:
         return;
      }
   }

   /**
    * language goes to DialogCallback; item 14 passes owner for both, so one sTracksInit serves
    * both roles.
    */
   public ConfigActionHandler(sTracksInit owner, sTracksLanguage language, int mode) {
      super(language);
      this.mode = mode;
      this.owner = owner;
   }
}
