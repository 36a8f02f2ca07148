package com.cyratia.stracks;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import app.dialog.CustomDialogFragment;

/**
 * Reads the seven fields of the filter dialog, applies the ascent values to the ascent tracker and
 * the simplify values to the track overlay, then refreshes and saves the preferences.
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
      // The current value is passed as the fallback to parseFloatInput.
      sTracksConfig.ascent_eps = sTracksConfig.parseFloatInput(this.inputFirst.getText(), sTracksConfig.ascent_eps);
      // The value stored just above is pushed straight into the main screen's ascent tracker;
      // saveConfig below sends ascent_eps and point_mindist to DataService's.
      sTracksConfig.ascentTracker.setEps(sTracksConfig.ascent_eps);
      sTracksConfig.pointMinDist = sTracksConfig.parseFloatInput(this.inputSecond.getText(), sTracksConfig.pointMinDist);
      sTracksConfig.ascentTracker.setMinDistance(sTracksConfig.pointMinDist);
      sTracksConfig.accuracy_filter = sTracksConfig.parseFloatInput(this.inputThird.getText(), sTracksConfig.accuracy_filter);
      // entered in seconds, stored in milliseconds
      sTracksConfig.breakLimit = (long) (sTracksConfig.parseFloatInput(this.inputFourth.getText(), ((float) sTracksConfig.breakLimit) / 1000.0f) * 1000.0f);
      sTracksConfig.srtm3_calibration_dist = sTracksConfig.parseFloatInput(this.inputFifth.getText(), sTracksConfig.srtm3_calibration_dist);
      sTracksConfig.track_simplify_eps = sTracksConfig.parseFloatInput(this.inputSixth.getText(), sTracksConfig.track_simplify_eps);
      Editable text = this.inputSeventh.getText();
      // parseIntInput takes its arguments in the reverse order of parseFloatInput: the current
      // value comes first, then the text.
      sTracksConfig.track_simplify_bound = sTracksConfig.parseIntInput(sTracksConfig.track_simplify_bound, text);
      sTracksConfig.mapOverlay.setAccuracyLimit(sTracksConfig.track_simplify_eps);
      // The simplify bound is applied to the overlay only when versionLevel is at least 32, but
      // it is stored in every case.
      if (sTracksRoot.versionLevel >= 32.0f) {
         sTracksConfig.mapOverlay.setSimplifyThreshold(sTracksConfig.track_simplify_bound);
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
