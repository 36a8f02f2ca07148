/*
 * Builds the settings dialogs of the screen (server hosts, map, appearance, filters, elevation,
 * extra web URL and button mapping), the ANT+ sensor panels, and the wake lock and brightness
 * handling. Each dialog method inflates a layout into a CustomDialogFragment, fills its controls
 * from fields of this class and its superclasses, and passes the controls to listener objects,
 * each given a trailing number, that handle buttons, items and cancelling. The ANT+ fields hold
 * per-sensor state and device lists; the heart rate, power, cadence and temperature refresh
 * methods draw them through updateDeviceStatus into antDialogView, and only while that view is
 * set. Host addresses in the dialogs are shortened by hostFromUrl.
 */
package com.cyratia.stracks;

import java.io.File;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import app.map.TileMapView;

import java.util.ArrayList;

public abstract class sTracksConfig extends sTracksDialog {

    int altitudeSource;
    String autoStartInfo = "";
    Button disconnectButton;
    long expirySeconds;
    boolean homeChanged;
    int interactionTimeout;
    int largeTextSize;
    TextView messageLabel;
    String selectedName = "";
    TextView statusLabel;
    int textSize;
    boolean unitOptionChecked;
    boolean useExternalStorage;

    int antHrvValue;
    /** ANT+ counts as there until a sensor's service reports its adapter or services missing. */
    int antState = 1;
    /** The open ANT+ dialog's view; null while none is open. */
    View antDialogView;
    /**
     * Heart rate sensor fields; the power, cadence and temperature groups below follow the same
     * pattern. In updateDeviceStatus the state selects the text (2 shows the device, 1 scanning, 0
     * stopped, -1 undefined), conn_state picks the color of the device line (TRACKING, SEARCHING
     * or other), name follows "Device ID", and connState is shown as the battery text.
     */
    int ANT_hr_state;
    String ANT_hr_name = "";
    /**
     * Names found by a heart rate scan: showDevicePicker offers them, and updateDeviceStatus lists
     * them one per line in state 1.
     */
    ArrayList ANT_hr_known = new ArrayList();
    String ANT_hr_conn_state = "";
    String ANT_hr_connState = "";
    int ANT_pwr_state;
    String ANT_pwr_name = "";
    ArrayList ANT_pwr_known = new ArrayList();
    String ANT_pwr_conn_state = "";
    String ANT_pwr_connState = "";
    int ANT_cad_state;
    String ANT_cad_name = "";
    ArrayList ANT_cad_known = new ArrayList();
    String ANT_cad_conn_state = "";
    String ANT_cad_connState = "";
    int ANT_temp_state;
    String ANT_temp_name = "";
    ArrayList ANT_temp_known = new ArrayList();
    String ANT_temp_conn_state = "";
    String ANT_temp_connState = "";
    String bluetoothInfo = "";
    int firstChoice;
    int secondChoice;
    int thirdChoice;
    int fourthChoice;
    File gpxExternalFolder;
    File gpxFolder;
    CustomDialogFragment infoDialog;
    CustomDialogFragment pickerDialog;
    String mapType = mapTypes[0];
    int max1RM;
    int maxZoom;
    int minZoom;
    int smallTextSize;
    float targetWeight;
    int tileLimit;

    /**
     * Offers the known devices of one ANT+ type (hrate, power, cadence or temp). With none it does
     * nothing, with exactly one it connects at once through the ant_connect service command, and
     * with more it opens a list whose picked item goes, with the field to update and the type, to
     * DialogActionListener2.
     */
    final void showDevicePicker(String devType, TextView updateField, ArrayList devices) {
        String deviceTitle;
        if (devices.size() == 0) return;
        if (devices.size() == 1) {
            deviceTitle = (String)devices.get(0);
            sendServiceCommand("ant_connect", devType, deviceTitle);
            return;
        }

        // Any other devType leaves the title empty.
        deviceTitle = "";
        if (devType.equals("hrate")) deviceTitle = "Select HR-Device";
        if (devType.equals("power")) deviceTitle = "Select PWR-Device";
        if (devType.equals("cadence")) deviceTitle = "Select CAD-Device";
        if (devType.equals("temp")) deviceTitle = "Select TEMP-Device";
        CustomDialogFragment builder = new CustomDialogFragment(this, deviceTitle);
        deviceTitle = "";
        // Items read "Device " plus the name, e.g. "Device 12345"; the listener gets the
        // unprefixed list, so item positions match list positions.
        String[] devString = new String[devices.size()];
        int i = 0;
        while (true) {
            if (i >= devices.size()) break;
            deviceTitle = (String)devices.get(i);
            devString[i] = "Device " + deviceTitle;
            i++;
        }

        builder.setItems(devString, new DialogActionListener2(this, updateField, devType, devices, 1));
        builder.setOnCancelListener(new ConfigCancelListener(this, 8));
        builder.showDialog(false);
    }

    private static String hostFromUrl(String url) {
        // String.replace removes each scheme wherever it occurs, not only at the start.
        String str = url.replace("http://", "");
        str = str.replace("https://", "");
        int i = str.indexOf("/");
        if (i != -1) str = str.substring(0, i);
        return str;
    }

    /** Starts the screen again, so it reads the saved settings anew. */
    final void restart() {
        recreate();
    }

    /** Changes a button's text size by delta pixels. */
    final void adjustTextSize(RadioButton view, int delta) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() + delta);
    }

    /**
     * postInvalidate queues the map redraw on the UI thread, so the compass flag takes effect even
     * when set from another thread.
     */
    final void setShowCompass(boolean show) {
        showCompass = show;
        mapView.postInvalidate();
    }

    /** Sets a value kept before a dialog opened (the language) back. */
    final void applyValue(String value) {
        setLanguage(value);
    }

    /**
     * Holds the screen on through the wake lock for displayTimeout ms, or while the screen is
     * open when it is 0, and applies displayBrightness.
     */
    final void applyTimeout() {
        // Releasing a held lock first keeps one hold at a time, so a new timeout replaces the old
        // one instead of adding to it; with no wake lock only the brightness is applied.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) wakeLock.release();
            if (displayTimeout > 0) wakeLock.acquire(displayTimeout);
            else wakeLock.acquire();
        }
        applyBrightness();
    }

    /** Applies displayBrightness (percent) to the window; 0 or less leaves it to the system. */
    final void applyBrightness() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Percent turns into the window's 0 to 1 scale by float division, e.g. 40 gives 0.4f.
        params.screenBrightness = displayBrightness <= 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : displayBrightness / 100f;
        getWindow().setAttributes(params);
    }

    /** The dialogs open over the screen take its brightness too, so a change shows while one is up. */
    final void refreshBrightness() {
        // Fragments that are not DialogFragments, or whose dialog is not yet created, are skipped;
        // each other dialog copies the activity window's current value, so applyBrightness must
        // run before this.
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof androidx.fragment.app.DialogFragment)) continue;
            final android.app.Dialog dialog = ((androidx.fragment.app.DialogFragment) fragment).getDialog();
            if (dialog == null) continue;
            final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.screenBrightness = getWindow().getAttributes().screenBrightness;
            dialog.getWindow().setAttributes(params);
        }
    }

    @Override
   public final void showRadioDialog() {
        // Finds the index of each current host in its list; with no match the index stays 0, so
        // the first button is checked, and with repeated entries the last match wins.
        int m = 0;
        for(int l = 0; l < 4; l++)
            if (this.primaryHost.equals(sTracksRoot.hostsPrimary[l]))
                m = l;

        int n = 0;
        for(int l = 0; l < 4; l++)
            if (this.baseUrl.equals(sTracksRoot.baseUrls[l]))
                n = l;

        int o = 0;
        for(int l = 0; l < 3; l++)
            if (this.tertiaryHost.equals(sTracksRoot.hostsSecondary[l]))
                o = l;

        int p = 0;
        for(int l = 0; l < 4; l++)
            if (this.srtmHost.equals(sTracksRoot.srtmHosts[l]))
                p = l;

        CustomDialogFragment builder = new CustomDialogFragment(this, radioTitle);
        View v = builder.inflateView(2131296277);
        RadioGroup hrDevices = (RadioGroup)v.findViewById(2131165512);
        int l;

        // Button IDs are 1000, 2000, 3000 or 4000 plus the list index, one block per group, so a
        // checked ID tells both the group and the index; e.g. the third srtm host gets 4002.
        for(l = 0; l < 4; l++) {
            RadioButton radioButton = builder.newRadioButton();
            radioButton.setText("  " + hostFromUrl(sTracksRoot.hostsPrimary[l]));
            radioButton.setId(1000 + l);
            hrDevices.addView(radioButton);
            adjustTextSize(radioButton,-3);
        }

        hrDevices.check(1000 + m);
        RadioGroup powerDevices = (RadioGroup)v.findViewById(2131165513);

        for (l = 0; l < 4; l++) {
            RadioButton radioButton2 = builder.newRadioButton();
            radioButton2.setText("  " + hostFromUrl(sTracksRoot.baseUrls[l]));
            radioButton2.setId(l + 2000);
            powerDevices.addView(radioButton2);
            adjustTextSize(radioButton2,-3);
        }

        powerDevices.check(2000 + n);
        RadioGroup cadenceDevices = (RadioGroup)v.findViewById(2131165514);

        for(l = 0; l < 3; l++) {
            RadioButton radioButton3 = builder.newRadioButton();
            radioButton3.setText("  " + hostFromUrl(sTracksRoot.hostsSecondary[l]));
            radioButton3.setId(l + 3000);
            cadenceDevices.addView(radioButton3);
            adjustTextSize(radioButton3,-3);
        }

        cadenceDevices.check(3000 + o);
        RadioGroup elevation = (RadioGroup)v.findViewById(2131165515);

        for(l = 0; l < 4; l++) {
            RadioButton radioButton4 = builder.newRadioButton();
            radioButton4.setText("  " + hostFromUrl(sTracksRoot.srtmHosts[l]));
            radioButton4.setId(l + 4000);
            elevation.addView(radioButton4);
            adjustTextSize(radioButton4,-3);
        }

        elevation.check(4000 + p);
        // The positive listener gets all four groups; the negative button has no listener.
        builder.setPositiveButton(this.positiveLabel, new ConfigButtonListener(this, hrDevices, powerDevices, cadenceDevices, elevation,0));
        builder.setNegativeButton(this.negativeLabel, null);
        builder.setOnCancelListener(new ConfigCancelListener(this, 0));
        builder.showDialog(true);
    }

    @Override
    public final void showWebUrlDialog() {
        CustomDialogFragment builder = new CustomDialogFragment(this, "WEB Extra URL");
        TextView editText = builder.newEditText();
        editText.setTextSize(16);
        editText.setText(this.extra_url);
        builder.wrapView(editText);
        // The positive listener gets the edited field; the negative button's listener is given
        // only this screen.
        builder.setPositiveButton(this.positiveLabel, new DialogClickListener(this, editText, 4));
        builder.setNegativeButton(this.negativeLabel, new DialogResetListener(1, this));
        builder.showDialog(false);
    }

    public final void showMapDialog() {
        // advance the pager to the next page of type 3
        int l = pager.getCurrentPage();
        while(this.findVisibleIndex(l) != 3) l++;
        // The search starts at the current page itself, so a page that already has type 3 stays
        // put.
        pager.setCurrentPage(l,false);

        CustomDialogFragment builder = new CustomDialogFragment(this);
        builder.setWindowAnimations(2131558411);
        builder.setTitle(this.mapTitle);
        builder.setLogo(-1, null);
        attachHelpLink(builder, "map.html");
        View v = builder.inflateView(2131296272);
        // Min zoom, tile limit, overlay color and max zoom are copied before any control can
        // change them; the negative and cancel listeners receive these copies.
        int overlayColorLimit = overlayColor;
        Color.alpha(overlayColorLimit);
        int minZoomLimit = minZoom;
        int tileLimitLimit = tileLimit;
        int maxZoomLimit = maxZoom;
        l = mapView.getTilesY();
        int m = mapView.getTilesX();
        int n = mapView.getTileSize();
        // Tile grid text, e.g. 4 tiles across, 3 down and size 256 show as "4 x 3 x 256".
        String s = "%d x %d x %d";
        Object[] arrayOfObject = new Object[3];
        arrayOfObject[0] = Integer.valueOf(m);
        arrayOfObject[1] = Integer.valueOf(l);
        arrayOfObject[2] = Integer.valueOf(n);
        s = formatSafe(s, arrayOfObject);
        TextView label = (TextView)v.findViewById(2131165599);
        label.setText(s);
        label = (TextView)v.findViewById(2131165617);
        label.setText(this.minZoomLabel + formatSafe("  %2d", Integer.valueOf(this.minZoom)));

        SeekBar seek = (SeekBar)v.findViewById(2131165616);
        seek.setMax(7);
        // Both seek bars run 0 to 7 and stand for zoom minus 5, so zoom 5 to 12; a min zoom of 8
        // shows as progress 3.
        seek.setProgress(this.minZoom - 5);
        seek.setOnSeekBarChangeListener(new ConfigSeekBarListener(this, label, 2));
        label = (TextView)v.findViewById(2131165488);
        label.setText(this.maxZoomLabel + formatSafe("  %2d", Integer.valueOf(this.maxZoom)));

        seek = (SeekBar)v.findViewById(2131165487);
        seek.setMax(7);
        seek.setProgress(this.maxZoom - 5);
        seek.setOnSeekBarChangeListener(new ConfigSeekBarListener(this, label,3));
        CheckBox tracksBox = builder.findCheckBox(2131165301);
        tracksBox.setText("  " + this.tracksLabel);
        tracksBox.setChecked(this.showTrack);
        // Without a map overlay the tracks box is disabled and hidden, but it is still passed to
        // the positive listener.
        if (this.mapOverlay == null) {
            tracksBox.setEnabled(false);
            tracksBox.setVisibility(View.GONE);
        }

        CheckBox waypointsBox = builder.findCheckBox(2131165313);
        waypointsBox.setText("  " + this.waypointLabel);
        waypointsBox.setChecked(this.showWaypoints);
        CheckBox radarBox = builder.findCheckBox(2131165310);
        radarBox.setText("  " + this.radarLabel);
        radarBox.setChecked(this.mapView.isShowingRadar());
        CheckBox calibrationBox = builder.findCheckBox(2131165300);
        calibrationBox.setText("  " + "Calibration Points and Scale");
        calibrationBox.setChecked(this.map_calibration_points);
        CheckBox externalBox = builder.findCheckBox(R.id.external_maps_check);
        externalBox.setText("  " + "External Maps");
        externalBox.setChecked(this.map_external_sd);
        label = (TextView)v.findViewById(2131165448);
        label.setText(this.sourceLabel);

        String[] mapSources = TileMapView.MAP_NAMES;
        // At most the first 11 map names are offered; with extraFeatures, trailing names that
        // start with "GMap" are dropped, e.g. if the names at index 9 and 10 start with it, only 9
        // names remain.
        l = 11;

        if (sTracksRoot.extraFeatures)
            while(TileMapView.MAP_NAMES[l - 1].startsWith("GMap"))
                l--;

        String[] mapList = new String[l];
        // m ends as the index of the current tile source, or 0 when it is not in the offered list.
        m = 0;

        String mapSelected;
        for(n = 0; n < l; n++) {
            mapSelected = TileMapView.MAP_NAMES[n];
            mapList[n] = mapSelected;
            if (mapSelected.equals(this.map_tile_source)) {
                m = n;
            }
        }

        // The selection listener gets the same list, so a picked position maps back to a map name.
        ConfigSpinnerAdapter adapter = new ConfigSpinnerAdapter(this, this, mapList);
        adapter.setMode(this.dialogStyle);
        Spinner spinner = (Spinner)v.findViewById(2131165598);
        spinner.setAdapter(adapter);
        spinner.setSelection(m);
        spinner.setPrompt(mapList[m]);
        spinner.setOnItemSelectedListener(new SpinnerSelectListener(this, mapList));
        builder.setPositiveButton(this.positiveLabel, new ConfigButtonListener(this, externalBox, tracksBox, waypointsBox, radarBox, calibrationBox, 1));
        builder.setNegativeButton(this.negativeLabel, new WayPointExporter(this, minZoomLimit, tileLimitLimit, overlayColorLimit, maxZoomLimit));
        builder.setOnCancelListener(new WayPointExporter(this, minZoomLimit, tileLimitLimit, overlayColorLimit, maxZoomLimit));
        builder.showDialog(true);
        Button importButton = (Button)v.findViewById(2131165267);
        importButton.setOnClickListener(new ConfigClickListener3(this, builder,1));
        Button defaultButton = (Button)v.findViewById(2131165274);
        defaultButton.setOnClickListener(new ConfigClickListener3(this, builder,2));
    }

    @Override
    public final void showAppearanceDialog() {
        // Theme button IDs are 3000 + dialogStyle and icon IDs are 4000 + menu_style, so the
        // check calls only work for modes 1 to 4. The display order differs from the ID order.
        int lookHolo = 3002;
        // For example, dialogStyle 4 checks the third theme button, Material Light, and menu_style
        // 2 checks the first icon button, Holo Light.
        CustomDialogFragment builder = new CustomDialogFragment(this);
        builder.setTitle(this.appearanceTitle);
        attachHelpLink(builder, "appearance.html");
        View v = builder.inflateView(2131296278);
        TextView label = (TextView)v.findViewById(2131165337);
        label.setText(this.themeLabel);
        RadioGroup theme = (RadioGroup)v.findViewById(2131165516);

        RadioButton button = builder.newRadioButton();
        button.setText("   Holo Light");
        button.setId(lookHolo);
        theme.addView(button);
        button = builder.newRadioButton();
        button.setText("   Holo Dark");
        button.setId(3001);
        theme.addView(button);
        button = builder.newRadioButton();
        button.setText("   Material Light");
        button.setId(3004);
        theme.addView(button);
        button = builder.newRadioButton();
        button.setText("   Material Dark");
        button.setId(3003);
        theme.addView(button);
        theme.check(3000 + this.dialogStyle);
        label = (TextView)v.findViewById(2131165465);
        label.setText(this.iconThemeLabel);
        RadioGroup icons = (RadioGroup)v.findViewById(2131165517);
        button = builder.newRadioButton();
        button.setText("   Holo Light");
        button.setId(4002);
        icons.addView(button);
        button = builder.newRadioButton();
        button.setText("   Holo Dark");
        button.setId(4001);
        icons.addView(button);
        button = builder.newRadioButton();
        button.setText("   Material Light");
        button.setId(4004);
        icons.addView(button);
        button = builder.newRadioButton();
        button.setText("   Material Dark");
        button.setId(4003);
        icons.addView(button);
        icons.check(4000 + this.menu_style);
        // The positive listener reads both groups; cancelling goes to ConfigCancelListener with
        // code 2.
        builder.setPositiveButton(this.positiveLabel, new DialogChoiceListener(this, theme, icons, 0));
        builder.setNegativeButton(this.negativeLabel, null);
        builder.setOnCancelListener(new ConfigCancelListener(this, 2));
        builder.showDialog(true);
    }

    /**
     * Sets up one label and spinner pair in panel for the button given by code; -1 hides both and
     * stops.
     */
    final void setupSpinnerRow(int code, String label, View panel, String[] languageOptions,
                               int spinnerID, int rowID) {
        TextView text = (TextView)panel.findViewById(rowID);
        Spinner spinner = (Spinner)panel.findViewById(spinnerID);
        if (code == -1) {
            text.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            return;
        }
        int l;

        // Searches for the index whose action id equals buttonActions[code]. With no match it stops
        // on the last index rather than running past the end of the array.
        for (l = 0; l < buttonIds.length - 1 && buttonIds[l] != buttonActions[code]; l++)
        {
        }

        // l, found as an index into buttonIds, is also used as a position in languageOptions, so
        // the two arrays are expected in the same order.
        ConfigSpinnerAdapter spinnerAdapter = new ConfigSpinnerAdapter(this, this, languageOptions);
        spinnerAdapter.setMode(this.dialogStyle);
        spinnerAdapter.setSelectedPosition(l);
        text.setText(label);
        text.setTextColor(-15658735);
        // Codes 0, 2 and 4 get their own label color, a disabled spinner and a fixed hint
        // (EXIT/LAP, START/STOP, CONFIG); every other code keeps the default color and stays
        // selectable.
        if (code == 0) {
            text.setTextColor(-6291456);
            spinner.setEnabled(false);
            spinnerAdapter.hint = "EXIT/LAP";
        }

        if (code == 2) {
            text.setTextColor(-16744416);
            spinner.setEnabled(false);
            spinnerAdapter.hint = "START/STOP";
        }

        if (code == 4) {
            text.setTextColor(-16777056);
            spinner.setEnabled(false);
            spinnerAdapter.hint = "CONFIG";
        }

        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(l);
        spinner.setPrompt(label);
        // The listener gets the adapter and the code, so a choice can be tied back to this row.
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, spinnerAdapter, code));
    }

    /**
     * Redraws the heart rate panel of the ANT+ dialog from the ANT_hr fields.
     */
    public final void refreshHrPanel() {
        // The panel refresh methods do nothing until the ANT+ dialog is open.
        if(antDialogView==null) return;
        TextView textView = (TextView)antDialogView.findViewById(2131165530);
        TextView textView2 = (TextView)antDialogView.findViewById(2131165528);
        TextView textView3 = (TextView)antDialogView.findViewById(2131165526);
        Button button = (Button)antDialogView.findViewById(2131165527);
        textView.setText(this.hrTitle);
        this.updateDeviceStatus(textView2, textView3, button, null, null,
                                this.ANT_hr_state, this.ANT_hr_conn_state, this.ANT_hr_name, this.ANT_hr_known, this.ANT_hr_connState);
        // The main button is enabled again after each redraw, whatever the state.
        button.setEnabled(true);
        button.setClickable(true);
    }

    /**
     * Redraws the power panel from the ANT_pwr fields.
     */
    public final void refreshPwrPanel() {
        if(antDialogView==null) return;
        TextView textView = (TextView)antDialogView.findViewById(2131165537);
        TextView textView2 = (TextView)antDialogView.findViewById(2131165535);
        TextView textView3 = (TextView)antDialogView.findViewById(2131165531);
        Button button = (Button)antDialogView.findViewById(2131165532);
        // Only the power panel has the two extra buttons, which updateDeviceStatus shows only in
        // state 2.
        Button button2 = (Button)antDialogView.findViewById(2131165533);
        Button button3 = (Button)antDialogView.findViewById(2131165534);
        textView.setText(this.pwrTitle);
        this.updateDeviceStatus(textView2, textView3, button, button2, button3,
                                this.ANT_pwr_state, this.ANT_pwr_conn_state, this.ANT_pwr_name, this.ANT_pwr_known, this.ANT_pwr_connState);
        button.setEnabled(true);
        button.setClickable(true);
    }

    /**
     * Redraws the cadence panel from the ANT_cad fields, like the heart rate panel.
     */
    public final void refreshCadPanel() {
        if(antDialogView==null) return;
        TextView textView = (TextView)antDialogView.findViewById(2131165542);
        TextView textView2 = (TextView)antDialogView.findViewById(2131165540);
        TextView textView3 = (TextView)antDialogView.findViewById(2131165538);
        Button button = (Button)antDialogView.findViewById(2131165539);
        textView.setText(this.cadTitle);
        this.updateDeviceStatus(textView2, textView3, button, null, null,
                                this.ANT_cad_state, this.ANT_cad_conn_state, this.ANT_cad_name, this.ANT_cad_known, this.ANT_cad_connState);
        button.setEnabled(true);
        button.setClickable(true);
    }

    /**
     * Draws one sensor's status into two text lines and up to three buttons. The callers pass
     * conn_state as deviceType, name as deviceId and connState as battery.
     */
    final void updateDeviceStatus(TextView statusLine, TextView secondLine,
                                  Button primaryButton, Button extraButton1, Button extraButton2, int state,
                                  String deviceType, String deviceId, ArrayList devices, String battery) {
        // A missing status view, as when findViewById finds nothing, ends the call before anything
        // changes.
        if(statusLine==null) return;
        // Extra buttons are hidden first, so they are visible only when state 2 shows them again;
        // a state other than 2, 1, 0 or -1 changes nothing else.
        if (extraButton1 != null) extraButton1.setVisibility(View.GONE);
        if (extraButton2 != null) extraButton2.setVisibility(View.GONE);
        // While ANT+ is missing (state 0), every device shows the idle text whatever its own state
        // is.
        if (antState == 0) {
            statusLine.setText(this.idleText);
            statusLine.setTextColor(-16777216);
            secondLine.setText("");
            primaryButton.setText("Info");
            return;
        }

        String deviceLine;
        int l;

        if (state == 2) {
            deviceLine = "Device ID " + deviceId;
            String batteryLine;
            if (battery != null) {
                // Semicolons become line breaks, e.g. "3.1V;good" shows "Battery: 3.1V" with
                // "good" on the next line; a null battery leaves the line empty.
                String s = battery.replace(";", "\n");
                batteryLine = "Battery: " + s;
            } else batteryLine = "";
            statusLine.setText(deviceLine);
            // TRACKING, SEARCHING and any other connection text each give the device line its own
            // color.
            if (deviceType.equals("TRACKING")) statusLine.setTextColor(-16744416);
            else if (deviceType.equals("SEARCHING")) statusLine.setTextColor(-16777056);
            else statusLine.setTextColor(-6291456);
            secondLine.setText(batteryLine);
            primaryButton.setText("disconnect");
            if (extraButton1 != null) extraButton1.setVisibility(View.VISIBLE);
            if (extraButton2 != null) extraButton2.setVisibility(View.VISIBLE);
        }
        else if (state == 1) {
            statusLine.setTextColor(-16776961);
            secondLine.setText("");
            // With an empty list the panel reads "scanning ..." with a stop button; otherwise it
            // lists the names, each followed by a newline, with a connect button.
            if (devices.size() == 0) {
                statusLine.setText("scanning ...");
                primaryButton.setText("stop");
            }
            else {
                deviceLine = "";
                for (l = 0; l < devices.size(); l++) {
                    String s = (String)devices.get(l);
                    deviceLine = deviceLine + s + "\n";
                }
                statusLine.setText(deviceLine);
                primaryButton.setText("connect");
            }
        }
        else if (state == 0) {
            statusLine.setText("stopped");
            statusLine.setTextColor(-6291456);
            secondLine.setText("");
            primaryButton.setText("scan");
        }
        else if (state == -1) {
            statusLine.setText("undefined");
            statusLine.setTextColor(-15658735);
            secondLine.setText("");
            primaryButton.setText("?");
        }
    }

    /**
     * Redraws the temperature panel from the ANT_temp fields, like the heart rate panel.
     */
    public final void refreshTempPanel() {
        if(antDialogView==null) return;
        TextView textView = (TextView)antDialogView.findViewById(2131165547);
        TextView textView2 = (TextView)antDialogView.findViewById(2131165545);
        TextView textView3 = (TextView)antDialogView.findViewById(2131165543);
        Button button = (Button)antDialogView.findViewById(2131165544);
        textView.setText(this.tempTitle);
        this.updateDeviceStatus(textView2, textView3, button, null, null,
                                this.ANT_temp_state, this.ANT_temp_conn_state, this.ANT_temp_name, this.ANT_temp_known, this.ANT_temp_connState);
        button.setEnabled(true);
        button.setClickable(true);
    }

    @Override
    public final void showFilterDialog() { 
        CustomDialogFragment builder= new CustomDialogFragment(this);
        builder.setTitle(this.filterTitle);
        View v = builder.inflateView(2131296270);
        TextView label = (TextView)v.findViewById(2131165572);
        label.setText("Ascent Filter");
        EditText ascent=(EditText)v.findViewById(2131165343);
        ascent.setText(formatSafe("%.2f", Float.valueOf(this.ascent_eps)));

        label = (TextView)v.findViewById(2131165573);
        label.setText("GPS Accuracy Filter");
        EditText distance = (EditText)v.findViewById(2131165344);
        distance.setText(formatSafe("%.1f", Float.valueOf(this.accuracy_filter)));

        label = (TextView)v.findViewById(2131165574);
        label.setText("Break Limit");
        EditText breakLimit = (EditText)v.findViewById(2131165345);
        // The break limit is shown divided by 1000, e.g. 120000 shows as "120.0"; the other values
        // are shown as stored with fixed decimals.
        breakLimit.setText(formatSafe("%.1f", Float.valueOf(this.breakLimit / 1000.0F)));

        label = (TextView)v.findViewById(2131165575);
        label.setText("Point Min-Dist");
        EditText minDist = (EditText)v.findViewById(2131165346);
        minDist.setText(formatSafe("%.1f", Float.valueOf(this.pointMinDist)));

        label = (TextView)v.findViewById(2131165576);
        label.setText("Calibration Dist");
        EditText calibDist = (EditText)v.findViewById(2131165347);
        calibDist.setText(formatSafe("%.1f", Float.valueOf(this.srtm3_calibration_dist)));
        label = (TextView)v.findViewById(2131165577);
        label.setText("Simplify Eps");

        EditText simplifyEps = (EditText)v.findViewById(2131165348);
        simplifyEps.setText(formatSafe("%.1f", Float.valueOf(this.track_simplify_eps)));
        label = (TextView)v.findViewById(2131165578);
        label.setText("Simplify Bound");

        EditText simplifyBound = (EditText)v.findViewById(2131165349);
        simplifyBound.setText(formatSafe("%d", Integer.valueOf(this.track_simplify_bound)));

        // SettingsSaveListener takes the fields in a different order than the layout (ascent, min
        // dist, accuracy, break limit, calibration, simplify eps, simplify bound), so a new field
        // must follow the constructor's order; it also gets the dialog.
        builder.setPositiveButton(this.positiveLabel, new SettingsSaveListener(this, ascent, minDist, distance, breakLimit, calibDist, simplifyEps, simplifyBound, builder));
        // The negative and cancel listeners get only the dialog, with codes 3 and 1.
        builder.setNegativeButton(this.negativeLabel, new DialogButtonListener2(builder, 3));
        builder.setOnCancelListener(new CancelListener(builder, 1));
        builder.showDialog(true);
    }

    /**
     * Shows the altitude options: barometer and SRTM boxes, ascent and calibration values, the
     * SRTM host choice and a tile download button.
     */
    public final void showElevationDialog() {
        // Same host lookup as showRadioDialog: no match leaves index 0, and with repeats the last
        // match wins.
        int l = 0;
        for(int m = 0; m < 4; m++)
            if (this.srtmHost.equals(sTracksRoot.srtmHosts[m]))
                l = m;

        CustomDialogFragment builder = new CustomDialogFragment(this, this.altitudeTitle);
        builder.setWindowAnimations(2131558411);
        builder.setLogo(-1, null);
        attachHelpLink(builder, "altitude_computation.html");

        View v = builder.inflateView(2131296267);
        TextView label = (TextView)v.findViewById(2131165222);
        label.setText(this.altitudeTitle);
        label.setVisibility(View.GONE);
        CheckBox baroBox = builder.findCheckBox(2131165561);
        baroBox.setText("  " + this.baroLabel);
        baroBox.setChecked(this.useBarometer);
        CheckBox gpsBox = builder.findCheckBox(2131165250);
        gpsBox.setText("  " + this.gpsLabel);
        gpsBox.setChecked(this.useSrtm);

        // The SRTM option cannot be enabled without the SRTM folder.
        if (this.srtmDir == null) gpsBox.setEnabled(false);

        label = (TextView)v.findViewById(2131165586);
        label.setText(this.elevationLabel);
        EditText ascent = (EditText)v.findViewById(2131165353);
        ascent.setText(formatSafe("%.2f", Float.valueOf(this.ascent_eps)));
        // "%.2f" yields at least four characters, e.g. "0.50", so cursor position 4 is in range;
        // for values from 0 to below 10 it is the end of the text.
        ascent.setSelection(4);
        EditText precision = (EditText)v.findViewById(2131165351);
        // Shows srtm3_calibration_dist, the same value as the filter dialog's Calibration Dist,
        // here with two decimals instead of one.
        precision.setText(formatSafe("%.2f", Float.valueOf(this.srtm3_calibration_dist)));
        precision.setSelection(4);

        Button applyButton = (Button)v.findViewById(2131165280);
        applyButton.setText(this.applyLabel);
        // The apply button gets the same two boxes and two fields as the positive button, but not
        // the host group.
        applyButton.setOnClickListener(new ButtonClickListener(this, gpsBox, baroBox, ascent, precision, 1));

        label = (TextView)v.findViewById(2131165585);
        label.setText(this.srtmLabel + " (srtm3)");
        RadioGroup group = (RadioGroup)v.findViewById(2131165518);

        // Every host gets a button with ID 3000 plus its index, but only the first stays enabled
        // and visible.
        for(int c = 0; c < 4; c++) {
            RadioButton radio = builder.newRadioButton();
            String host = hostFromUrl(sTracksRoot.srtmHosts[c]);
            radio.setText("  " + host);
            radio.setId(3000 + c);
            group.addView(radio);
            adjustTextSize(radio,-3);
            if(c>0) { radio.setEnabled(false); radio.setVisibility(View.GONE);}
        }

        group.check(3000 + l);
        Button downloadButton = (Button)v.findViewById(2131165285);
        downloadButton.setText("Download");
        // The download button's listener gets the host group and the dialog.
        downloadButton.setOnClickListener(new ConfigClickListener2(this, group, builder, 1));
        builder.setPositiveButton(this.positiveLabel, new DialogButtonListener(this, gpsBox, baroBox, ascent, precision, group, 1));
        builder.setNegativeButton(this.negativeLabel, null);
        builder.setOnCancelListener(new ConfigCancelListener(this, 9));
        builder.showDialog(true);
    }
}
