package com.cyratia.stracks;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import app.dialog.CustomDialogFragment;

/**
 * Reads the seven setting fields, applies them to the filter and the map renderer, then refreshes
 * and saves the preferences.
 */
final class SettingsSaveListener implements DialogInterface.OnClickListener {
   final sTracksConfig config;
   final EditText inputFirst;
   final EditText inputSecond;
   final EditText inputThird;
   final EditText inputFourth;
   final EditText inputFifth;
   final EditText inputSixth;
   final EditText inputSeventh;
   final CustomDialogFragment dialog;

   @Override // android.content.DialogInterface.OnClickListener
   public final void onClick(DialogInterface dialogInterface, int i) {
      sTracksConfig sTracksConfig = this.config;
      sTracksRoot sTracksRoot = sTracksConfig;
      // The current value is passed as the fallback to parseFloatSetting.
      sTracksConfig.firstSetting = sTracksConfig.parseFloatInput(this.inputFirst.getText(), this.config.firstSetting);
      // config and root are the same object, so the value stored just above is pushed straight
      // into trackFilter.
      sTracksRoot.trackFilter.setFirstParameter(sTracksRoot.firstSetting);
      this.config.secondSetting = this.config.parseFloatInput(this.inputSecond.getText(), this.config.secondSetting);
      sTracksRoot.trackFilter.setSecondParameter(sTracksRoot.secondSetting);
      this.config.thirdSetting = this.config.parseFloatInput(this.inputThird.getText(), this.config.thirdSetting);
      sTracksConfig sTracksConfig2 = this.config;
      // entered in seconds, stored in milliseconds
      sTracksConfig2.intervalMillis = (long) (sTracksConfig2.parseFloatInput(this.inputFourth.getText(), ((float) this.config.intervalMillis) / 1000.0f) * 1000.0f);
      this.config.fifthSetting = this.config.parseFloatInput(this.inputFifth.getText(), this.config.fifthSetting);
      this.config.sixthSetting = this.config.parseFloatInput(this.inputSixth.getText(), this.config.sixthSetting);
      Editable text = this.inputSeventh.getText();
      // parseSetting takes its arguments in the reverse order of parseFloatSetting: the current
      // value comes first, then the text.
      this.config.seventhSetting = this.config.parseSetting(this.config.seventhSetting, text);
      sTracksRoot.mapRenderer.applySixthSetting(sTracksRoot.sixthSetting);
      // The seventh setting is applied to the renderer only when versionLevel is at least 32, but
      // it is stored in every case.
      if (sTracksRoot.versionLevel >= 32.0f) {
         sTracksRoot.mapRenderer.applySeventhSetting(sTracksRoot.seventhSetting);
      }
      // refreshSettings runs before savePreferences, and both run only after all fields have been
      // parsed.
      this.config.refreshLayout();
      this.config.saveConfig(true);
      this.dialog.hideKeyboard();
   }

   SettingsSaveListener(sTracksConfig sTracksConfig, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, CustomDialogFragment customDialogFragment) {
      this.config = sTracksConfig;
      this.inputFirst = editText;
      this.inputSecond = editText2;
      this.inputThird = editText3;
      this.inputFourth = editText4;
      this.inputFifth = editText5;
      this.inputSixth = editText6;
      this.inputSeventh = editText7;
      this.dialog = customDialogFragment;
   }
}
