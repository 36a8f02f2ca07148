/*
 * Handles a tap on a settings list row. It unwraps the header-wrapped ArrayAdapter to get the
 * tapped SettingsItem, then switches on its type to build and show one dialog for that settings
 * group. Each dialog is a CustomDialogFragment whose views start from fields of the item's
 * sTracksConfig. Its OK, Cancel and cancel handlers are separate listener objects that receive
 * those views and captured values; this class writes nothing back itself beyond setting page 0
 * visible. Type 5 and any unlisted type call dialog methods on the config instead of building one
 * here.
 */
package com.cyratia.stracks;

import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

// ============= Item Click Listener =====================

final class SettingsItemClickListener implements AdapterView.OnItemClickListener {

  /**
   * The cast chain requires the list's adapter to be a HeaderViewListAdapter wrapping an
   * ArrayAdapter of SettingsItem; any other adapter throws ClassCastException before any dialog is
   * built.
   */
  public final void onItemClick(AdapterView<?> parent, View row, int position, long id) {

    // Get item
    SettingsItem item = (SettingsItem)((ArrayAdapter<?>)((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter()).getItem(position);

    // Every case returns or breaks once its dialog is shown or delegated, so no case falls through
    // into the next.
    switch (item.type) {

      // Display settings
      case 0: {
        sTracksConfig config = item.config;

        // Value temporary storage
        long timeout = config.displayTimeout;
        int brightness = config.displayBrightness;
        
        // Create dialog window
        CustomDialogFragment dlg = new CustomDialogFragment(config, "Display");
        dlg.setWindowAnimations(R.style.BottomDialogWindowAnimation);
        config.attachHelpLink(dlg, "display.html");
        
        // Add timeout seek bar and info field 
        TextView timeoutInfo = dlg.newTextView();
        timeoutInfo.setTextSize(18);
        // displayTimeout is in milliseconds: 0 shows the off label, anything else shows whole
        // seconds, so 30000 is printed as 30 sec.
        if (config.displayTimeout == 0) {
          timeoutInfo.setText(new StringBuilder(" ").append(config.timeoutLabel).
          	append(":  ").append(config.offLabel).toString());
        }
        else {
          timeoutInfo.setText(new StringBuilder(" ").append(config.timeoutLabel).
          	append(config.formatSafe(":  %d sec", config.displayTimeout / 1000)).toString());
        } 
        SeekBar timeout_bar = dlg.newSeekBar();
        // The bar runs 0..60 in seconds; progress is the timeout divided by 1000 and cast to int,
        // so 45500 ms starts at 45, and a timeout above 60000 ms sits at the end of the bar.
        timeout_bar.setMax(60);
        timeout_bar.setProgress((int)(config.displayTimeout / 1000));
        // Mode 0 tells the shared ConfigSeekBarListener this is the display timeout bar; the same
        // class is used with modes 1, 4 and 5 for the other bars built here.
        timeout_bar.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, timeoutInfo, 0));

        LinearLayout timeoutValue = new LinearLayout(config);
        timeoutValue.setOrientation(LinearLayout.VERTICAL);
        timeoutValue.addView(timeoutInfo);
        timeoutValue.addView(timeout_bar);
        config.setSeekBarMargins(timeout_bar, 10, 10, 12, 0);

        // Add brightness seek bar and info field 
        TextView brightnessInfo = dlg.newTextView();
        brightnessInfo.setTextSize(18);
        // A brightness of 0 is shown as system; any other value is shown as a percentage, so 40
        // prints as ": 40 % " because %% yields a literal percent sign.
        if (config.displayBrightness == 0) {
          brightnessInfo.setText(new StringBuilder(" ").append(config.brightnessLabel).append(":  system").toString());
        }
        else {
          brightnessInfo.setText(new StringBuilder(" ").append(config.brightnessLabel).
          	append(config.formatSafe(": %d %% ",config.displayBrightness)).toString());
        }
        SeekBar brightness_bar = dlg.newSeekBar();
        // Progress 0..100 starts at displayBrightness directly, with 0 as the system setting at
        // the far left.
        brightness_bar.setMax(100);
        brightness_bar.setProgress(config.displayBrightness);
        // Unlike the timeout bars, this listener is also given the dialog itself.
        brightness_bar.setOnSeekBarChangeListener(new ZoomSeekListener(config, brightnessInfo, dlg));

        LinearLayout zoomValue = new LinearLayout(config);
        zoomValue.setOrientation(LinearLayout.VERTICAL);
        zoomValue.addView(brightnessInfo);
        zoomValue.addView(brightness_bar);
        config.setSeekBarMargins(brightness_bar, 10, 10, 12, 0);

        // Add timeout seek bar and info field 
        TextView timeoutInfo2 = dlg.newTextView();
        timeoutInfo2.setTextSize(18);
        // The interaction timeout is shown in minutes with no off label, so 0 prints as ": 0 min
        // ".
        timeoutInfo2.setText(" Interaction Timeout"+config.formatSafe(": %d min ", config.interactionTimeout));
        SeekBar timeout_bar2 = dlg.newSeekBar();
        // Bar range 0..20 minutes; mode 1 selects the interaction timeout in
        // ConfigSeekBarListener.
        timeout_bar2.setMax(20);
        timeout_bar2.setProgress(config.interactionTimeout);
        timeout_bar2.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, timeoutInfo2, 1));

        LinearLayout timeoutValue2 = new LinearLayout(config);
        timeoutValue2.setOrientation(LinearLayout.VERTICAL);
        timeoutValue2.addView(timeoutInfo2);
        timeoutValue2.addView(timeout_bar2);
        config.setSeekBarMargins(timeout_bar2, 10, 10, 12, 0);

        // Main layout
        LinearLayout layout = new LinearLayout(config);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Brightness is added first, so it appears above the display timeout even though it was
        // built second.
        layout.addView(zoomValue);
        config.setViewTopMargin(zoomValue, 15);
        config.setLayoutBottomMargin( zoomValue, 2);

        layout.addView(timeoutValue);
        config.setViewTopMargin(timeoutValue, 15);
        config.setLayoutBottomMargin(timeoutValue, 2);

		// The interaction timeout row is always built, but it is only added and tinted light grey
		// when the static flag sTracksRoot.interactionTimeoutEnabled is set.
		if (sTracksRoot.interactionTimeoutEnabled) {
        	layout.addView(timeoutValue2);
        	timeoutValue2.setBackgroundColor(Color.LTGRAY);
        	config.setViewTopMargin(timeoutValue2, 15);
        	config.setLayoutBottomMargin(timeoutValue2, 2);
		}

        // Padding is 5 dp on the sides and 15 dp at the bottom, converted to pixels for the screen
        // density.
        int spacing = config.dpToPx(5);
        layout.setPadding(spacing, 0, spacing, 3 * spacing);
        dlg.wrapView(layout);

        // Buttons
        dlg.setPositiveButton (config.okLabel, new DialogResetListener (0, config));
        dlg.setNegativeButton (config.cancelLabel, new TimeoutApplyListener (config, timeout, brightness));
        dlg.setOnCancelListener(new ConfigApplyListener(config, timeout, brightness, dlg));
        dlg.showDialog(false);

        return;
      }

      // Language
      case 1: {
        sTracksConfig config = item.config;
		// The language names are also the stored values: config.language is matched against these
		// strings with equals.
		String[] lang = new String[] { "English", "Deutsch"};
		// Captured before the spinner's selection listener is attached, and passed to the Cancel
		// listener as the language the dialog opened with.
		String languageBefore = config.language;
        
        // Get index of current language
        int idx = -1;
      	for (int i=0; i < lang.length; i++)
    	  if (lang[i].equals(config.language)) idx = i;

        // Create window
        CustomDialogFragment dlg = new CustomDialogFragment(config, config.languageLabel);
        dlg.setWindowAnimations (R.style.BottomDialogWindowAnimation);
        config.attachHelpLink(dlg, "language.html");
        View view = dlg.inflateView(R.layout.dialog_language);

      	// Language spinner
        ConfigSpinnerAdapter adapter = new ConfigSpinnerAdapter(config, config, lang);
      	// The language adapter gets config.dialogStyle directly, while the signal spinners below
      	// pass it through CustomDialogFragment.themeIds first.
      	adapter.setMode(config.dialogStyle);
      	adapter.setSelectedPosition(idx);
      	Spinner spinner = (Spinner) view.findViewById(R.id.langSpinner);
      	spinner.setAdapter(adapter);
      	spinner.setSelection(idx);
      	spinner.setPrompt(config.languageLabel);
      	spinner.setOnItemSelectedListener(new SpinnerSelectionListener2(config, adapter, lang));

        // Units radio buttons, select last
        RadioGroup group = (RadioGroup)view.findViewById(R.id.unitsRadioGroup);
        RadioButton radioButton1 = dlg.findRadioButton(R.id.radioButton1);
        radioButton1.setText(new StringBuilder("  ").append(config.firstUnitLabel).toString());
        // The radio buttons get ids 2000 and 2001 so unitSystem maps to a checked id by adding
        // 2000: unitSystem 1 checks id 2001, the second button.
        radioButton1.setId(2000);
        RadioButton radioButton2 = dlg.findRadioButton(R.id.radioButton2);
        radioButton2.setText(new StringBuilder("  ").append(config.secondUnitLabel).toString());
        radioButton2.setId(2001);
        group.check(config.unitSystem + 2000);
        
        CheckBox check = dlg.findCheckBox(R.id.langCheckBox1);
        check.setText(new StringBuilder("  ").append(config.langCheckLabel).toString());
        check.setChecked(config.unitOptionChecked);
        // The box is filled from unitOptionChecked but hidden with GONE; it is still passed to the
        // OK listener below.
        check.setVisibility(View.GONE);

        // Buttons
        dlg.setPositiveButton (config.okLabel, new DialogChoiceListener (config, group, check, 1));
        dlg.setNegativeButton (config.cancelLabel, new DialogClickListener(config, languageBefore, 2));
        dlg.setOnCancelListener(new ConfigCancelListener(config, 3));
 		dlg.showDialog(false);
        return;
      }

      // Preferences Reset
      case 2: {
        sTracksConfig config = item.config;
        
        // Create window
        CustomDialogFragment dlg = new CustomDialogFragment(config, config.resetLabel);
        dlg.setWindowAnimations (R.style.BottomDialogWindowAnimation);
        config.attachHelpLink(dlg, "reset.html");
        // All five reset boxes start unchecked and are passed in this order to ConfigCheckListener
        // mode 0.
        CheckBox resetCheck0 = dlg.newCheckBox();
        resetCheck0.setText(new StringBuilder(" ").append(config.settingsLabel).toString());
        resetCheck0.setChecked(false);
        CheckBox resetCheck1 = dlg.newCheckBox();
        resetCheck1.setText(new StringBuilder(" ").append(config.dataPagesLabel).append(" / Buttons").toString());
        resetCheck1.setChecked(false);
        CheckBox resetCheck2 = dlg.newCheckBox();
        resetCheck2.setText(new StringBuilder(" ").append(config.signalsLabel).toString());
        resetCheck2.setChecked(false);
        CheckBox resetCheck3 = dlg.newCheckBox();
        resetCheck3.setText(" Home Position");
        resetCheck3.setChecked(false);
        CheckBox resetCheck4 = dlg.newCheckBox();
        resetCheck4.setText(new StringBuilder(" ").append(config.miscLabel).toString());
        resetCheck4.setChecked(false);

        LinearLayout layout = new LinearLayout(config);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(config.dpToPx(8), config.dpToPx(10), 0, 0);
        layout.addView(resetCheck0);
        layout.addView(resetCheck1);
        layout.addView(resetCheck2);
        layout.addView(resetCheck3);
        layout.addView(resetCheck4);

        dlg.wrapView(layout);
        dlg.setPositiveButton (config.okLabel, new ConfigCheckListener(config, resetCheck0, resetCheck1, 
        		resetCheck2, resetCheck3, resetCheck4, 0));
        // Cancel is given a null listener; only cancelling the dialog reaches ConfigCancelListener
        // mode 7.
        dlg.setNegativeButton (config.cancelLabel, null);
        dlg.setOnCancelListener(new ConfigCancelListener(config, 7));
        dlg.showDialog(false);
        return;
      }

      // Data Pages
      case 3: {
        sTracksConfig config = item.config;

        // One row per data page; pageViews, dataPageNames and visibleMask are indexed
        // together and must have the same length.
        int no = ((sTracksLayout) config).pageViews.length;
	    CheckBox[] dpBoxes = new CheckBox[no];
	    ImageButton[] dpEditButton = new ImageButton[no];

        CustomDialogFragment dlg = new CustomDialogFragment(config);
        dlg.setWindowAnimations(R.style.BottomDialogWindowAnimation);
        dlg.setTitle(config.dataPagesTitle);
        config.attachHelpLink(dlg, "data_pages.html");

  	    LinearLayout layout = new LinearLayout(config);
  	    layout.setOrientation(LinearLayout.VERTICAL);
  	    int spacing = config.dpToPx(10);
  	    layout.setPadding(spacing, spacing, spacing, 0);

  	    // The loop bound is pageViews.length again, the same value as no, so every array filled
  	    // here is indexed in range.
  	    for (int idx=0; idx < ((sTracksLayout) config).pageViews.length; idx++) {
  		  TextView tv = dlg.newTextView();
  		  tv.setTextSize(19);
  		  tv.setText("  " + config.dataPageNames[idx]);
  		  tv.setSingleLine(true);

  	      dpEditButton[idx] = new ImageButton(dlg.getDialogContext());
  	      dpEditButton[idx].setImageResource (R.drawable.ic_menu_edit_dark);
  	      // The tag holds the page index, so the shared ConfigClickListener3 can tell which page's
  	      // edit button was pressed.
  	      dpEditButton[idx].setTag(idx);
  	      dpEditButton[idx].setOnClickListener(new ConfigClickListener3(config, dlg, 0));

  	      CheckBox cb = dlg.newCheckBox();
  	      cb.setChecked(config.visibleMask[idx]);
  	      cb.setTextSize(17);
  	      dpBoxes[idx] = cb;

  	      ImageButton option = dpEditButton[idx];
  	      // EnableOnCheckListener receives only the page name view, not the edit button.
  	      cb.setOnCheckedChangeListener(new EnableOnCheckListener(tv));

  	      LinearLayout tmp = new LinearLayout(config);
  	      tmp.setOrientation(LinearLayout.HORIZONTAL);
  	      tmp.addView(cb);
  	      tmp.addView(tv);
  	      config.setTextWeightOne(tv);

  	      tmp.addView(dpEditButton[idx]);
  	      config.setButtonRightMargin(dpEditButton[idx]);

  	      layout.addView(tmp);
  	      config.setViewTopMargin(tmp, 2);
  	      config.setLayoutBottomMargin(tmp, 2);

  	      // The name and edit button start enabled only for pages that are visible now, so hidden
  	      // pages start greyed out.
  	      tv.setEnabled(cb.isChecked());
  	      dpEditButton[idx].setEnabled(cb.isChecked());
  	    }

  	    // Page 0 is forced checked and its box locked, and visibleMask[0] is set directly here
  	    // before OK is pressed; this needs at least one page, or index 0 is out of range.
  	    dpBoxes[0].setChecked(true);
  	    dpBoxes[0].setEnabled(false);
	    config.visibleMask[0] = true;

        dlg.wrapView(layout);
        // OK hands the checkbox array to DialogClickListener mode 3; Cancel is null, and
        // cancelling goes to ConfigCancelListener mode 5.
        dlg.setPositiveButton (config.okLabel, new DialogClickListener(config, dpBoxes, 3));
        dlg.setNegativeButton (config.cancelLabel, null);
        dlg.setOnCancelListener(new ConfigCancelListener(config, 5));
        dlg.showDialog(true);
        return;
      }

      // Recording Settings
      case 4: {
        sTracksConfig config = item.config;
        
        CustomDialogFragment dlg = new CustomDialogFragment(config);
        dlg.setWindowAnimations (R.style.BottomDialogWindowAnimation);
        dlg.setTitle(config.recordingTitle);
        config.attachHelpLink(dlg, "recording.html");

        // Create view
        View v = dlg.inflateView(R.layout.dialog_recording);
        TextView tv1 = (TextView) v.findViewById(R.id.label_autosave);
        tv1.setText("Auto-Start");
        tv1.setFocusableInTouchMode(true);
        tv1.requestFocus();
        TextView tv1a = (TextView) v.findViewById(R.id.label_autosave_info);
        tv1a.setText(config.autoStartInfo);
        
        CheckBox ab = dlg.findCheckBox(R.id.autoSave);
        ab.setText("");
        ab.setChecked(config.autoStart);

        TextView tv2 = (TextView) v.findViewById(R.id.label_autolap);
	    tv2.setText("Auto-Laps");
	    tv2.requestFocus();

        TextView timerValue = (TextView) v.findViewById(R.id.autoLapTimeValue);
       	// autoLapMode selects the active lap type: 1 enables the time value and bar, 2 the
       	// distance ones, and any other value leaves both disabled.
       	timerValue.setText(config.formatSafe("%3d", config.autoLapTime));
       	timerValue.setEnabled(config.autoLapMode == 1);

        TextView distanceValue = (TextView) v.findViewById(R.id.autoLapDistanceValue);
        distanceValue.setText(config.formatSafe("%3d", config.autoLapDistance));
        distanceValue.setEnabled(config.autoLapMode == 2);

        SeekBar timeBar = (SeekBar) v.findViewById(R.id.autoLapTimeBar);
        timeBar.setEnabled(config.autoLapMode == 1);
 		// The time bar runs 0..120 (minutes, per the checkbox label) and the distance bar 0..50
 		// (km); each starts at the stored autoLapTime or autoLapDistance.
 		timeBar.setMax(120);
 		timeBar.setProgress(config.autoLapTime);
 		// Modes 4 and 5 tell ConfigSeekBarListener which lap bar it serves; each is given its own
 		// value text view.
 		timeBar.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, timerValue, 4));

 		SeekBar distanceBar = (SeekBar) v.findViewById(R.id.autoLapDistanceBar);
 		distanceBar.setEnabled(config.autoLapMode == 2);
        distanceBar.setMax(50);
        distanceBar.setProgress(config.autoLapDistance);
        distanceBar.setOnSeekBarChangeListener(new ConfigSeekBarListener(config, distanceValue, 5));

        CheckBox b1 = dlg.findCheckBox(R.id.autoLapTime);
        b1.setText(new StringBuilder("   ").append(config.lapTimeLabel).append(" (min)").toString());
        // Both boxes are derived from the single autoLapMode value, so at most one of them starts
        // checked.
        b1.setChecked(config.autoLapMode == 1);
        
        CheckBox b2 = dlg.findCheckBox(R.id.autoLapDistance);
        b2.setText(new StringBuilder("   ").append(config.lapDistanceLabel).append(" (km)").toString());
        b2.setChecked(config.autoLapMode == 2);
        
        // Each box's ExclusiveCheckListener gets the other box and both bar and value pairs, with
        // its own pair first; modes 0 and 1 tell which box it is.
        b1.setOnCheckedChangeListener(new ExclusiveCheckListener(b2, timeBar, timerValue, distanceBar, distanceValue, 0));
        b2.setOnCheckedChangeListener(new ExclusiveCheckListener(b1, distanceBar, distanceValue, timeBar, timerValue, 1));

        dlg.setOnCancelListener(new ConfigCancelListener(config, 10));
        // OK receives the auto-start box, both lap boxes and both bars; Cancel is null, and
        // cancelling goes to ConfigCancelListener mode 10.
        dlg.setPositiveButton (config.okLabel, new DialogButtonListener (config, ab, b1, b2, timeBar, distanceBar, 0));
        dlg.setNegativeButton (config.cancelLabel, null);
        dlg.showDialog(true);
        return;
      }

      case 5: {
        // Type 5 builds no dialog here; the config shows its own elevation dialog.
        item.config.showElevationDialog();
        break;
      }

      // Acoustic Signals
      case 6: {
        sTracksConfig config = item.config;
        CustomDialogFragment dlg = new CustomDialogFragment(config, config.signalsLabel);
        dlg.setWindowAnimations (R.style.BottomDialogWindowAnimation);
        dlg.setLogo(-1, null);
        config.attachHelpLink(dlg, "acoustic_signals.html");
        View view = dlg.inflateView(R.layout.dialog_sounds);

        // Get alarm sounds
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();

        RingtoneManager rm = new RingtoneManager(config);
        rm.setType(RingtoneManager.TYPE_NOTIFICATION);

        // Add pre-defined entries
        labels.add(config.silentLabel);  files.add("silent");
        labels.add(config.speechLabel);   files.add("tts");

        // Add built-in sounds
        labels.add ("Beep");    files.add ("beep");
        labels.add ("ECG");     files.add ("ecg");
        labels.add ("Theetone");  files.add ("theetone");
        labels.add ("Arcturus");  files.add ("arcturus");
        labels.add ("Soft Bell");  files.add ("soft_bell");
        labels.add ("Kuhglocken");  files.add ("cowbell");
        labels.add ("Adlerschrei");  files.add ("hawkcall");
        labels.add ("Jodeln");  files.add ("jodel");

        // Add system notification sounds
        Cursor cursor = rm.getCursor(); 
          while (cursor.moveToNext()) {
            String label = cursor.getString(1);
            String uri = cursor.getString(2);
            String soundId = cursor.getString(0);
            labels.add(label);
            // If the URI does not already contain "/" plus the id, the id is appended, so a URI
            // ending in /media with id 42 becomes one ending in /media/42.
            if (uri.indexOf("/" + soundId ) == -1) uri = uri + "/" + soundId;
            files.add(uri);
          }
        
        // Copies labels into an array in the same order, so index i still matches files.get(i).
        String[] soundLabels = new String[labels.size()];
        for (int i=0; i<labels.size(); i++)
          soundLabels[i] = labels.get(i);

        // Heart rate limit
        TextView alarmGPSName = (TextView) view.findViewById(R.id.alarmGpsName);
        alarmGPSName.setText(config.precisionLabel);
        EditText alarmGPSValue = (EditText) view.findViewById(R.id.alarmGpsValue);
        alarmGPSValue.setText("" + config.user_hrate_limit);

        // Distance notification
        TextView alarmDistName = (TextView) view.findViewById(R.id.alarmSpeedName);
        alarmDistName.setText(config.distanceAlarmLabel);
        EditText alarmDistValue = (EditText) view.findViewById(R.id.alarmDistValue);
        alarmDistValue.setText("" + config.distance_notify_interval);

        // Ascent notification
        TextView alarmSpeedName = (TextView) view.findViewById(R.id.alarmVclName);
        alarmSpeedName.setText(config.speedAlarmLabel);
        EditText alarmSpeedValue = (EditText) view.findViewById(R.id.alarmVclValue);
        alarmSpeedValue.setText("" + config.ascent_notify_interval);

        // Ascent limit 1
        TextView alarmHTFName0 = (TextView) view.findViewById(R.id.alarmHrmName0);
        alarmHTFName0.setText(config.heartRateLabel + " 1");
        EditText alarmHTFValue0 = (EditText) view.findViewById(R.id.alarmHrmValue0);
        // ascent_limit needs at least three entries; indexes 0 to 2 fill the three limit fields.
        alarmHTFValue0.setText("" + config.ascent_limit[0]);

        // Ascent limit 2
        TextView alarmHTFName1 = (TextView) view.findViewById(R.id.alarmHrmName1);
        alarmHTFName1.setText(config.heartRateLabel + " 2");
        EditText alarmHTFValue1 = (EditText) view.findViewById(R.id.alarmHrmValue1);
        alarmHTFValue1.setText("" + config.ascent_limit[1]);

        // Ascent limit 3
		TextView alarmHTFName2 = (TextView) view.findViewById(R.id.alarmHrmName2);
		alarmHTFName2.setText(config.heartRateLabel + " 3");
		EditText alarmHTFValue2 = (EditText) view.findViewById(R.id.alarmHrmValue2);
		alarmHTFValue2.setText("" + config.ascent_limit[2]);

	    // Event Spinner
		Spinner eventSpinner = (Spinner) view.findViewById(R.id.eventSpinner);

		// Sound Spinners
		Spinner soundSpinner = (Spinner) view.findViewById(R.id.soundSpinner);

        // This bar shows and edits acoustic_signals_volume as 0..100 %, and its ZoomSeekListener
        // is also given the sound spinner.
        TextView brightnessText = (TextView) view.findViewById(R.id.alarmSoundsText);
	    brightnessText.setText (config.volumeLabel);
	    TextView brightnessInfo = (TextView) view.findViewById(R.id.alarmSoundsInfo);
	    brightnessInfo.setText (config.formatSafe("%d %%", config.acoustic_signals_volume));
    	SeekBar brightnessBar = (SeekBar) view.findViewById(R.id.alarmSoundsBar);
	    brightnessBar.setMax(100);
		brightnessBar.setProgress(config.acoustic_signals_volume);
		brightnessBar.setOnSeekBarChangeListener(new ZoomSeekListener(config, soundSpinner, brightnessInfo, 0));

        // themeIds turns config.dialogStyle into a theme id, so dialogStyle must be a valid index
        // into it.
        int[] themeStyles = CustomDialogFragment.themeIds;

        // The event adapter is built from the static sTracksRoot.eventNames, with
        // config.sound_name as an extra argument.
        ConfigSpinnerAdapter eventSpinnerAdapter = new ConfigSpinnerAdapter(config, config,
        	(sTracksRoot.eventNames), config.sound_name);
        eventSpinnerAdapter.setMode (themeStyles[config.dialogStyle]);
        eventSpinnerAdapter.textSize = 20;
        eventSpinnerAdapter.setSelectedPosition(0);

        ConfigSpinnerAdapter soundSpinnerAdapter = new ConfigSpinnerAdapter(config, config,
        	soundLabels);
        soundSpinnerAdapter.setMode (themeStyles[config.dialogStyle]);
	    soundSpinnerAdapter.textSize = 20;
        soundSpinnerAdapter.setSelectedPosition(0);

        // These two adapters hold only the silent entry plus one built-in sound; they are attached
        // to no spinner here and are only handed to the spinner listeners.
        String[] ecgEntry = new String[] {config.silentLabel, "ECG"};
        ConfigSpinnerAdapter ecgSpinnerAdapter = new ConfigSpinnerAdapter(config, config,
        	ecgEntry);
        ecgSpinnerAdapter.setMode (themeStyles[config.dialogStyle]);
	    ecgSpinnerAdapter.textSize = 20;
        ecgSpinnerAdapter.setSelectedPosition(0);

        String[] theetoneEntry = new String[] {config.silentLabel, "Theetone"};
        ConfigSpinnerAdapter theetoneSpinnerAdapter = new ConfigSpinnerAdapter(config, config,
        	theetoneEntry);
        theetoneSpinnerAdapter.setMode (themeStyles[config.dialogStyle]);
        theetoneSpinnerAdapter.setSelectedPosition(0);

        eventSpinner.setAdapter(eventSpinnerAdapter);
        eventSpinner.setPrompt("Event");
        soundSpinner.setAdapter(soundSpinnerAdapter);
        soundSpinner.setPrompt("Sound");
        soundSpinner.setGravity(Gravity.CENTER_VERTICAL);

        // Behavior
    	eventSpinner.setOnItemSelectedListener(new SoundSpinnerListener(config, 
    			eventSpinnerAdapter, soundSpinner, soundSpinnerAdapter,
    			ecgSpinnerAdapter, theetoneSpinnerAdapter, soundLabels));
   	    soundSpinner.setOnItemSelectedListener(new SoundSpinnerListener(config, 
    			eventSpinner, ecgSpinnerAdapter, theetoneSpinnerAdapter, 
    			soundSpinnerAdapter, files, soundLabels));

        // Buttons
        dlg.setOnCancelListener(new ConfigCancelListener(config, 4));
        // Only the six numeric fields are passed to ConfigSaveListener; neither spinner nor the
        // volume bar is among its arguments.
        dlg.setPositiveButton (config.okLabel, new ConfigSaveListener(config, alarmGPSValue, alarmDistValue, 
        	alarmSpeedValue, alarmHTFValue0, alarmHTFValue1, alarmHTFValue2));
        dlg.setNegativeButton (config.cancelLabel, null);
        dlg.showDialog(true);
        return;
      }

      // Button Settings
      case 7: {
        sTracksConfig config = item.config;
        CustomDialogFragment dlg = new CustomDialogFragment(config);
        dlg.setWindowAnimations(R.style.BottomDialogWindowAnimation);
        dlg.setTitle(config.buttonsTitle);
        dlg.setLogo(-1, null);
        config.attachHelpLink(dlg, "buttons.html");

    	View view = dlg.inflateView(R.layout.dialog_buttons_layout);
	    // features maps each button slot to a name through buttonIds, so buttonIds {3, 0} gives
	    // {buttonNames[3], buttonNames[0]}; every id must be a valid index into buttonNames.
	    String [] features = new String [config.buttonIds.length];
	    for (int i=0; i < config.buttonIds.length; i++)
	      features[i] = config.buttonNames[config.buttonIds[i]];

   	    // Rows 0..5 take their labels from buttonLabels and rows 6..10 use fixed text; the first
   	    // argument is the slot index, and the two ids name that row's spinner and label.
   	    config.setupSpinnerRow(0, config.buttonLabels[0], view, features, 
   	    	R.id.geoFont1Spinner, R.id.geoFont1Name);
   	    config.setupSpinnerRow(1, config.buttonLabels[1], view, features, 
  	    	R.id.geoFont2Spinner, R.id.geoFont2Name);
        config.setupSpinnerRow(2, config.buttonLabels[2], view, features, 
        	R.id.bigFont1Spinner, R.id.bigFont1Name);
        config.setupSpinnerRow(3, config.buttonLabels[3], view, features, 
        	R.id.bigFont1aSpinner, R.id.bigFont1aName);
        config.setupSpinnerRow(4, config.buttonLabels[4], view, features, 
        	R.id.bigFont2Spinner, R.id.bigFont2Name);
        config.setupSpinnerRow(5, config.buttonLabels[5], view, features, 
        	R.id.bigFont3Spinner, R.id.bigFont3Name);

		config.setupSpinnerRow(6, "Short Click", view, features, 
			R.id.buttonShortSpinner, R.id.buttonShortLabel);
		config.setupSpinnerRow(7, "Long Click", view, features, 
			R.id.buttonLongSpinner, R.id.buttonLongLabel);
        config.setupSpinnerRow(8, "Volume +", view, features, 
        	R.id.buttonIncSpinner, R.id.buttonIncLabel);
        config.setupSpinnerRow(9, "Volume -", view, features, 
        	R.id.buttonDecSpinner, R.id.buttonDecLabel);
        config.setupSpinnerRow(10, "Double Click", view, features, 
		   	R.id.buttonDblSpinner, R.id.buttonDblLabel);

        // OK uses DialogResetListener mode 2; Cancel is null, and cancelling goes to
        // ConfigCancelListener mode 6.
        dlg.setPositiveButton (config.okLabel, new DialogResetListener (2, config));
        dlg.setNegativeButton (config.cancelLabel, null);
        dlg.setOnCancelListener(new ConfigCancelListener(config, 6));
        dlg.showDialog(true);
        return;
      }

      // Bluetooth Settings
      case 8: {
        sTracksConfig config = item.config;
        CustomDialogFragment dlg = new CustomDialogFragment(config);
        dlg.setTitle("Bluetooth LE");

        LinearLayout rl = new LinearLayout(config);
        rl.setOrientation(LinearLayout.VERTICAL);
        // Padding here is in raw pixels, not converted with dpToPx as in the other dialogs.
        rl.setPadding(30,20,20,20);

        TextView text0 = dlg.newTextView();
        text0.setTextSize(19);
        text0.setText (config.bluetoothInfo);
        rl.addView(text0);

        CheckBox check1 = dlg.newCheckBox();
        // The five boxes map one to one onto the bt_*_auto_connect flags and are passed in this
        // order to ConfigCheckListener mode 1.
        check1.setText("  HR   Auto Connect");
        check1.setChecked(config.bt_hrate_auto_connect);
        CheckBox check2 = dlg.newCheckBox();
        check2.setText("  PWR Auto Connect");
        check2.setChecked(config.bt_power_auto_connect);
        CheckBox check3 = dlg.newCheckBox();
        check3.setText("  CAD Auto Connect");
        check3.setChecked(config.bt_cadence_auto_connect);
        CheckBox check4 = dlg.newCheckBox();
        check4.setText("  TMP Auto Connect");
        check4.setChecked(config.bt_temp_auto_connect);
        CheckBox check5 = dlg.newCheckBox();
        check5.setText("  FIT Auto Connect");
        check5.setChecked(config.bt_fitness_auto_connect);

        rl.addView(check1);
        rl.addView(check2);
        rl.addView(check3);

		rl.addView(check4);
		rl.addView(check5);

        dlg.wrapView(rl);
        dlg.setPositiveButton (config.okLabel, new ConfigCheckListener(config, check1, check2, check3, check4, check5, 1));
        // Cancel here is DialogResetListener mode 6, and no cancel listener is set for this
        // dialog.
        dlg.setNegativeButton (config.cancelLabel, new DialogResetListener (6, config));
        dlg.showDialog(false);
        return;
      }

      // User data
      case 9: {
        sTracksConfig config = item.config;
        
        CustomDialogFragment dlg = new CustomDialogFragment(config, config.userDataTitle);
        dlg.setWindowAnimations (R.style.BottomDialogWindowAnimation);
        config.attachHelpLink(dlg, "user_data.html");
        View v = dlg.inflateView(R.layout.dialog_user_layout);
        
        // One formatter both shows birthDate and goes to ConfigSaveListener2 for the entered text;
        // day 5 of month 3 shows as 05.03 followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        TextView tv2 = (TextView) v.findViewById(R.id.birthdayLabel);
        tv2.setTextSize(19);
        tv2.setText(config.birthdayLabel);
        EditText b2 = (EditText) v.findViewById(R.id.birthdayDateText);
        b2.setTextSize(19);
        // birthDate must not be null, since SimpleDateFormat.format throws on null.
        b2.setText(sdf.format(config.birthDate));
        
      	TextView tv4 = (TextView) v.findViewById(R.id.targetWeightLabel);
    	tv4.setTextSize(19);
        tv4.setText(config.targetWeightLabel);
   		EditText b4 = (EditText) v.findViewById(R.id.targetWeightText);
   		b4.setTextSize(19);
   		// Target and standard weights are shown with one decimal place, max1RM and the limit below
   		// as whole numbers.
   		b4.setText(config.formatSafe("%.1f", config.targetWeight));

        TextView tv3 = (TextView) v.findViewById(R.id.standardWeightLabel);
        tv3.setTextSize(19);
        tv3.setText(config.standardWeightLabel);
        EditText b3 = (EditText) v.findViewById(R.id.standardWeightText);
        b3.setTextSize(19);
        b3.setText(config.formatSafe("%.1f", config.standardWeight));
        
        TextView tv5 = (TextView) v.findViewById(R.id.max1RMLabel);
        tv5.setTextSize(19);
        tv5.setText(config.max1RMLabel);
        EditText b5 = (EditText) v.findViewById(R.id.max1RMText);
        b5.setTextSize(19);
        b5.setText(config.formatSafe("%d", config.max1RM));

        TextView tv6 = (TextView) v.findViewById(R.id.maxDeviationLabel);
        tv6.setTextSize(19);
        // This field edits user_hrate_limit, the same value as the heart rate limit field in the
        // signals dialog.
        tv6.setText(config.precisionLabel);
        EditText b6 = (EditText) v.findViewById(R.id.maxDeviationText);
        b6.setTextSize(19);
        b6.setText(config.formatSafe("%d", config.user_hrate_limit));

        // OK receives the formatter, the five edit fields and the dialog; Cancel gets
        // DialogButtonListener2 mode 2 and cancelling CancelListener mode 0, both given the
        // dialog.
        dlg.setPositiveButton (config.okLabel, new ConfigSaveListener2(config, sdf, b2, b3, b4, b5, b6, dlg));
        dlg.setNegativeButton (config.cancelLabel, new DialogButtonListener2(dlg, 2));
	    dlg.setOnCancelListener(new CancelListener(dlg, 0));
	    dlg.showDialog(true);
        return;
      }

      default: {
        // Any other item type, including values above 9, opens the config's map dialog.
        item.config.showMapDialog();
        break;
      }
    }
  }
}
