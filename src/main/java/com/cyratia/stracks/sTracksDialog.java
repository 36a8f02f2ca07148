/*
 * Builds and shows the app's dialogs, toasts and sensor panel on top of the inherited language
 * strings, and holds the session state those dialogs read, such as sensor IDs and connection
 * states, calibration values, lap times and distances, and the download dialog. Most methods build
 * a CustomDialogFragment, set its text and buttons, and hand each button to a listener object that
 * gets this instance and an integer code, so the work behind a button happens in that listener.
 * Background downloads run in task objects that are started after their progress dialog is shown.
 * Status, info and error messages are posted through the inherited handler instead of being shown
 * at once, and status and info messages are dropped once stopped is set. A lap summary calls
 * updateTotals, updateAverages and updateLap in that order, after it has read the lap's time and
 * distance.
 */
package com.cyratia.stracks;

import java.io.File;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;

import java.util.Timer;

/**
 * Abstract. showTileDownloadDialog casts this to sTracksConfig and setupPanel casts it to
 * sTracksInit, so a concrete instance must also be those types or the cast throws
 * ClassCastException.
 */
public abstract class sTracksDialog extends sTracksLanguage {
    /**
     * clearDownloadState sets this to null, and nothing in this class assigns a dialog to it.
     */
    ProgressDialog downloadDialog;

    boolean autoStarted;
    /**
     * The sensor IDs start as empty strings, while the matching status strings start as null.
     */
    String cadId = "";
    String cadStatus;
    boolean exitRequested;
    String hrId = "";
    String hrStatus;
    boolean keepService;
    /**
     * updateLap raises this before showLapSummary formats the title, so starting from the default
     * of zero the first summary is titled Lap 1.
     */
    int lapNumber;
    long lastCancelTime;
    String pwrId = "";
    String pwrStatus;
    float simulationSpeed;
    int startMode;
    boolean stopServiceOnExit;
    boolean stopped;
    String tempId = "";
    String tempStatus;

    ActivityDialog permissions;

    /**
     * setupPanel shows these as battery text for the matching sensor type.
     */
    String BT_hr_connState = "";
    String BT_pwr_connState = "";
    String BT_cad_connState = "";
    String BT_tmp_connState = "";
    String BT_fit_connState = "";

    /**
     * Only tested for null here. Null makes showCalibrationDialog show a notice instead of the
     * dialog.
     */
    double[] calibrationData;
    /**
     * The calibration dialog reads the first entry as the current elevation. The initial -9999.0
     * makes it show --- until a real value is stored.
     */
    double[] calibrationValues = { -9999.0 };
    File serviceLogFile;
    /**
     * Zero shows the location disclosure. Any other value skips it and goes straight to the
     * permission check, unless the caller passes overrideDisclosure.
     */
    int disclosureNeeded;
    /**
     * Lap boundaries in meters, since the summary divides by 1000 to print km.
     */
    double startDistance;
    double endDistance;
    /**
     * Milliseconds, since the summary divides by 1000 to print seconds.
     */
    long endTime;
    String fileAuthority;
    File photosDir;
    /**
     * Static, so all instances share the one value.
     */
    static boolean optionDisabled;
    File resumeFile;
    /**
     * Zero-based. The calibration dialog shows it plus one.
     */
    int waypointIndex;


    /**
     * Default flag.
     */
    public static final int DEFAULT_FLAG = 0;

    /** Display "not available" message with ANT+.
     */
    public final void showAntNotAvailable() {
        // The text ends with a newline.
        final String message =
                "Please check whether ANT+ is supported by your phone. Visit " +
                "the ANT+ connection guide at " +
                "thisisant.com for additional information." + "\n";
        CustomDialogFragment dialog =
                new CustomDialogFragment(this, "ANT+ not available");
        dialog.setMessage(message);
        dialog.setPositiveButton(positiveLabel, new DialogActionListener(this, 0));
        dialog.showDialog(false);
    }

    /**
     * Show the bookmark download dialog. A progress dialog is
     * shown while the list of bookmarks is being downloaded.
     */
    public final void showBookmarkDownload() {
        logMessage("www_dialog");
        // The progress dialog is shown before the task starts, so it is visible while the list
        // downloads. The task gets the same dialog object.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(0);
        dialog.setMessage("Download Bookmarks");
        dialog.showProgress();
        new TaskRunner(this, dialog, 2).start();
    }

    /**
     * Show a popup menu for selecting one of several labels.
     * <code>labelsFirst</code> and <code>labelsSecond</code> define
     * the possible label to be selected from.
     * @param labelField the label text box
     * @param labelNo label number (1 selects the first list, any other value the second)
     */
    static void showLabelPicker(
            final sTracksDialog config, 
            final EditText labelField, 
            final int labelNo) {
        // Only 1 selects the first list. Any other number, such as 2 or 0, selects the second
        // list.
        final String labels = (labelNo == 1) ? 
                config.labelsFirst : config.labelsSecond;
        // "@" separates the entries, so "Road@Gravel@Race" gives three items in that order. The
        // same array goes to both listeners, so an index they get maps back to its text.
        final String[] labelText = labels.split("@");
        final CustomDialogFragment dialog =
            new CustomDialogFragment(config, "Label " + labelNo);
        dialog.setItems(
            labelText,
            new DialogChoiceListener(
                    config, 
                    labelField, 
                    labelText, 
                    2));
        dialog.setOnShowListener(
                new DialogShowListener(
                        config,
                        dialog,
                        labelText,
                        labelNo));
        dialog.showDialog(false);
    }

    /**
     * Show the location disclosure dialog.
     */
    public final void showLocationDisclosure(boolean overrideDisclosure) {
        logMessage("Missing Permissions: show disclosure");
        final String longTitle, longMessage;
        // Only an exact match of "Deutsch" gets German text. Any other language value gets the
        // English text.
        if (language.equals("Deutsch")) {
            longTitle = "Standortdaten";
            longMessage = 
                    "sTracks erfasst Standortdaten zur " +
                    "Aufzeichnung und Aus- wertung von Fahrradtouren. " +
                    "Die wesentliche Funktion der App ist die pr\u00e4zise " +
                    "Aufzeichnung der Touren (GPS Tracking) \u00fcber lange " +
                    "Zeitr\u00e4ume.\n" +
                    "\n" +
                    "Die Erfassung der Daten erfolgt zu diesem Zweck im " +
                    "Hintergrund, auch wenn die eigentliche App " +
                    "geschlossen ist.\n" +
                    "\n" +
                    "Beim Beenden der laufenden Aufzeichnung und " +
                    "dem endg\u00fcltigen Schlie\u00dfen der App " +
                    "wird auch die Erfassung der Standortdaten beendet.";
        } else {
            longTitle = "Location Access";
            longMessage = 
                    "sTracks collects location data for the recording " +
                    "and evaluation of bike tours. The core function of " +
                    "the app is the precise capturing of these tours " +
                    "(gps tracking) over long periods of time.\n" +
                    "\n" +
                    "To this purpose the capturing of location data " +
                    "continues in the background even when the main app " +
                    "has been closed. After the app is finally finished " +
                    "the recording of location data will be stopped as well.\n";
        }
        final CustomDialogFragment dialog = new CustomDialogFragment(this);
        dialog.setTitleTextSize(24);
        dialog.setMessageTextSize(17);
        dialog.setButtonTextSize(18);
        dialog.setTitle(longTitle);
        final TextView disclosureView = dialog.newTextView();
        // The padding is given in dp and converted to pixels, so the spacing looks the same on
        // screens of any density.
        final int padding = dpToPx(10f);
        disclosureView.setPadding(padding, padding, padding, padding);
        disclosureView.setTextSize(17f);
        disclosureView.setText(longMessage);
        dialog.wrapView(disclosureView);
        dialog.setPositiveButton("Continue", new DialogActionListener(this, 16));
        dialog.setOnCancelListener(new CancelListener(this, 1));
        // The dialog is always built, but it is shown only in this case. Otherwise the permission
        // check runs at once and the Continue button never appears.
        if (disclosureNeeded == 0 || overrideDisclosure) {
            dialog.showDialog(false);
        } else {
            permissions.checkPermissions();
        }
    }

    /**
     * Show the last calibration data collected in a dialog.
     */
    public final void showCalibrationDialog() {
        if (calibrationData == null)
            showMessage("No Calibration", noCalibrationTitle);
        else {
            final CustomDialogFragment dialog = new CustomDialogFragment(this, calibrationTitle);
            dialog.setMessage(calibrationMessage);
            dialog.setWindowAnimations(R.style.SlidingDialogAnimation);
            dialog.setNotCancelable();
            attachHelpLink(dialog, "calibration.html");
            final View view = dialog.inflateView(R.layout.calibration_dialog);
            final double currentElevation = calibrationValues[0];
            final TextView labelView = view.findViewById(R.id.label);
            labelView.setText(calibrationText);
            final EditText valueView = view.findViewById(R.id.value);
            // "%.0f" rounds to whole units, so 412.6 is shown as "413".
            final String value;
            // -9999 marks a missing value
            if (currentElevation != -9999.0)
                value = formatSafe("%.0f", currentElevation);
            else
                value = "---";
            valueView.setText(value);
            // Putting the cursor after the text makes typing extend the value instead of inserting
            // at the start.
            valueView.setSelection(value.length());
            final EditText labelBox = view.findViewById(R.id.label_input);
            // waypointIndex 0 gives "Waypoint 1".
            final String waypointLabel = "Waypoint " + (waypointIndex + 1);
            labelBox.setText(waypointLabel);
            labelBox.setSelection(waypointLabel.length());
            final TextView checkBox = dialog.findCheckBox(R.id.check);
            // The two leading spaces put a gap between the box and its text.
            checkBox.setText("  " + detailText);
            dialog.setPositiveButton(
                    positiveLabel,
                    new DialogActionListener2(this, valueView, labelBox, checkBox, 3));
            dialog.setNegativeButton(
                    negativeLabel,
                    new DialogActionListener(this, 10));
            dialog.setOnCancelListener(new CancelListener(this, 0));
            dialog.showDialog(false);
        }
    }

    /**
     * Post a status message to the UI thread unless stopped.
     */
    @Override
    public final void showStatus(final String message) {
        if (!stopped)
            handler.post(new ToastRunnable(0, this, message));
    }

    /**
     * Post a message to the UI thread.
     */
    @Override
    public final void showError(final String message) {
        // Unlike status and info messages, errors are posted even after stopped is set.
        handler.post(new ToastRunnable(3, this, message));
    }

    /**
     * Post a progress message to the UI thread unless stopped.
     */
    public final void showInfo(final String message) {
        if (!stopped)
            handler.post(new ToastRunnable(2, this, message));
    }

    /** Cancel of the tile download dialog: no download is started and the settings stay. */
    final void applyDefaults() {
        clearDownloadState();
    }

    /** Developer menu: the device and Android version. */
    final void showSystemInfo() {
        showMessage("System", formatSafe("%s %s\nAndroid %s (API %d)", android.os.Build.MANUFACTURER,
                android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT));
    }

    /** Developer menu: whether the data service runs. */
    final void showServiceInfo() {
        showMessage("Service", isDataServiceRunning() ? "DataService running" : "DataService stopped");
    }

    /** Developer menu: the memory of the app's VM. */
    final void showMemoryInfo() {
        final Runtime rt = Runtime.getRuntime();
        // 1048576 is 2^20 bytes per MB. Integer division truncates, so 268435456 bytes shows as
        // 256, and less than 1 MB free shows as 0.
        showMessage("Memory", formatSafe("max %d MB\ntotal %d MB\nfree %d MB", rt.maxMemory() / 1048576,
                rt.totalMemory() / 1048576, rt.freeMemory() / 1048576));
    }

    /**
     * Show a generic message dialog with the given title and message text.
     */
    public final void showMessage(final String title, final String message) {
        // This goes through showToast with a timeout of zero, so the dialog appears only when the
        // handler runs the posted task, not before this method returns.
        showToast(0L, title, message);
    }

    /**
     * Show a message dialog that is closed by a timer task.
     * A negative timeout hides the OK button, a zero timeout starts no timer.
     */
    public final void showTimedDialog(
            final long timeout,
            final String message,
            final String title) {
        final CustomDialogFragment dialog = new CustomDialogFragment(this, title);
        dialog.setMessage(message);
        // A timeout of -5000 gives no OK button and a timer that closes the dialog after 5000 ms.
        // A timeout of 0 gives an OK button and no timer. A timeout of 3000 gives both.
        if (timeout >= 0L)
            dialog.setPositiveButton("OK", null);
        dialog.showDialog(false);
        if (timeout != 0L) {
            // Each call creates its own Timer, which is handed to the dismiss task together with
            // the dialog.
            final Timer timer = new Timer();
            timer.schedule(new DismissTimerTask(this, dialog, timer, 1), Math.abs(timeout));
        }
    }

    /**
     * Show a stop confirmation dialog.
     */
    public final void showStopDialog() {
        final CustomDialogFragment dialog = new CustomDialogFragment(this, stopTitle);
        // Active and paused gives the pause message, active and recording gives the run message,
        // and no active track gives the idle message.
        if (trackActive)
            if (!recording)
                dialog.setMessage(pauseStopMessage);
            else
                dialog.setMessage(runStopMessage);
        else
            dialog.setMessage(idleStopMessage);
        dialog.setPositiveButton(positiveLabel, new DialogActionListener(this, 8));
        dialog.setNegativeButton(negativeLabel, null);
        dialog.showDialog(false);
    }

    /**
     * Show a timed toast message in a dialog.
     */
    @Override
    public final void showToast(
            final long timeout, 
            final String title, 
            final String message) {
        handler.post(new ToastRunnable(this, message, title, timeout));
    }

    /**
     * Only when helpEnabled is set does the title get an image whose click listener carries the
     * page name. Otherwise the dialog is left unchanged.
     */
    public final void attachHelpLink(CustomDialogFragment dialog, String page) {
        if (helpEnabled)
            dialog.setTitleImage(new DialogClickListener(this, page, 5));
    }

    /**
     * Show a lap summary.
     */
    public final void showLapSummary(int currentPower) {
        // These are read before updateLap moves startTime and startDistance to the end values.
        // Read after that call, both would be zero.
        final long elapsedTime = endTime - startTime;
        final double interimDistance = endDistance - startDistance;
        updateTotals();
        updateAverages();
        double avgSpeed = 0.;
        // Guards a zero-length lap, which would otherwise divide by zero and give infinity or NaN.
        if (elapsedTime > 0)
            avgSpeed = 3600. * interimDistance / elapsedTime;
        updateLap(currentPower);
        final String timeText;
        // 45000 ms prints "45 sec". Anything from one minute up to just under an hour uses the
        // minutes and seconds form, and an hour or more uses hours and minutes.
        if (elapsedTime < 60000)
            timeText = "Zeit           " + formatSafe("%d sec", elapsedTime / 1000);
        else if (elapsedTime < 3600000)
            timeText = "Zeit           " + formatMinutesSeconds(elapsedTime);
        else
            timeText = "Zeit           " + formatHoursMinutes(elapsedTime);
        final String message =
                timeText + "\n" +
                formatSafe("Distanz    %.1f km", interimDistance / 1000.) + "\n" +
                formatSafe("Speed      %.1f km/h", avgSpeed);
        showToast(-5000L, formatSafe("Lap %d", lapNumber), message);
    }

    /**
     * Show the download tiles dialog.
     */
    public final void showTileDownloadDialog() {
        final CustomDialogFragment dialog = new CustomDialogFragment(this, downloadTitle);
        final LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(5, 5, 5, 5);
        final TextView totalView = dialog.newTextView();
        totalView.setPadding(10, 5, 10, 5);
        totalView.setTextSize(19f);
        // The counter starts at zero before any tile counts are known.
        final String dataTotalText = "Download Tiles:  0";
        totalView.setText(dataTotalText);
        mainLayout.addView(totalView);
        dialog.wrapView(mainLayout);
        // 19 slots. The same arrays go to both the OK listener and the download task, so whatever
        // the task writes into them is what the listener reads on OK.
        final CheckBox[] checkBox = new CheckBox[19];
        final long[] numberTiles = new long[19];
        dialog.setPositiveButton(
                positiveLabel,
                new DialogActionListener2(
                        this, 
                        checkBox,
                        numberTiles,
                        dialog,
                        2));
        dialog.setNegativeButton(
                negativeLabel,
                new DialogActionListener(this, 9));
        final double[] latRange = new double[2];
        final double[] lngRange = new double[2];
        // getBounds writes into both two-element arrays, which are printed below as from--to
        // pairs.
        mapView.getBounds(latRange, lngRange);
        final StringBuilder sb = new StringBuilder();
        // String.format uses the default locale here, so the decimal separator can differ from the
        // one in the formatSafe output elsewhere.
        sb.append(String.format("Lat: %8.6f -- %8.6f\n", latRange[0], latRange[1]));
        sb.append(String.format("Lng: %8.6f -- %8.6f", lngRange[0], lngRange[1]));
        // Drops any earlier download dialog before the new progress dialog is created.
        clearDownloadState();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(0);
        progressDialog.setTitle("Preparing Download");
        progressDialog.setMessage(sb.toString());
        progressDialog.showProgress();
        final Typeface boldFont = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        final sTracksConfig config = (sTracksConfig) this;
        final TileDownloadTask dt = 
                new TileDownloadTask(config, dialog, boldFont, mainLayout, numberTiles, checkBox, totalView, progressDialog);
        // The tile dialog is not shown in this method. It is passed to the task together with the
        // progress dialog.
        dt.start();
    }

    /**
     * Show info dialog.
     */
    public final void showInfoDialog() {
        final CustomDialogFragment dialog = new CustomDialogFragment(this, infoTitle);
        dialog.setMessage(infoMessage);
        final DialogActionListener clickListener = new DialogActionListener(this, 6);
        dialog.setPositiveButton(positiveLabel, clickListener);
        dialog.setNegativeButton(negativeLabel, null);
        dialog.showDialog(false);
    }

    /**
     * Set up the sensor panel for the given type.
     */
    public final void setupPanel(String type) {
        final sTracksInit init = (sTracksInit) this;
        // A fresh panel replaces the previous one on every call. All settings must be applied
        // before init, which builds and shows the panel.
        this.sensorScanner = new SeriesPanel(init, init);
        this.sensorScanner.setSensorFilter(type);
        this.sensorScanner.enableAutoConnectOption();
        // An unknown type matches no branch and keeps the panel's state, with labels
        // and values still visible.
        if (type.equals("hrt")) {
            this.sensorScanner.setAutoConnect(bt_hrate_auto_connect);
            this.sensorScanner.setTitle(bt_hrate_connect_name);
            this.sensorScanner.setSubtitle(bt_hrate_connect_address);
            this.sensorScanner.setBatteryText(BT_hr_connState);
        } else if (type.equals("pwr")) {
            this.sensorScanner.setAutoConnect(bt_power_auto_connect);
            this.sensorScanner.setSubtitle(bt_power_connect_address);
            this.sensorScanner.setTitle(bt_power_connect_name);
            this.sensorScanner.setBatteryText(BT_pwr_connState);
        } else if (type.equals("cad")) {
            this.sensorScanner.setAutoConnect(bt_cadence_auto_connect);
            this.sensorScanner.setTitle(bt_cadence_connect_name);
            this.sensorScanner.setSubtitle(bt_cadence_connect_address);
            this.sensorScanner.setBatteryText(BT_cad_connState);
        } else if (type.equals("tmp")) {
            this.sensorScanner.setAutoConnect(bt_temp_auto_connect);
            this.sensorScanner.setTitle(bt_temp_connect_name);
            this.sensorScanner.setSubtitle(bt_temp_connect_address);
            this.sensorScanner.setBatteryText(BT_tmp_connState);
        } else if (type.equals("fit")) {
            this.sensorScanner.setAutoConnect(bt_fitness_auto_connect);
            this.sensorScanner.setTitle(bt_fitness_connect_name);
            this.sensorScanner.setSubtitle(bt_fitness_connect_address);
            this.sensorScanner.setBatteryText(BT_fit_connState);
        }
        // "all" matches none of the branches above, so it gets no title, subtitle or battery text.
        // It also turns filtering off and forces auto-connect off.
        if (type.equals("all")) {
            this.sensorScanner.setFilterOption(false);
            this.sensorScanner.setFilterEnabled(false);
            this.sensorScanner.setAutoConnect(false);
            this.sensorScanner.useLayoutResource();
        } else {
            // Every other type, including an unknown one, gets the filter option turned on and
            // enabled.
            this.sensorScanner.setFilterOption(true);
            this.sensorScanner.setFilterEnabled(true);
            this.sensorScanner.useLayoutResource();
        }
        this.sensorScanner.setLanguage(language);
        this.sensorScanner.useHeaderResource();
        this.sensorScanner.setHeaderTextResId(dpToPx(6f));
        this.sensorScanner.enableHeader();
        this.sensorScanner.init();
    }

    /**
     * Show the developer menu.
     */
    public final void showDeveloperMenu() {
        final CustomDialogFragment dialog = 
                new CustomDialogFragment(this, "Developer");
        // Ten entries, shown in this order.
        dialog.setItems(new String[] {
                "Server Settings",
                "Style Settings",
                "Expert Settings",
                "Splash Screen",
                "Crash",
                "Crash Report",
                "Activity Log",
                "Service Log",
                "Permissions", 
                "Update"},
        new DialogActionListener(this, 12));
        dialog.showDialog(false);
    }


    /** Adds the lap just ended to the totals. */
    final void updateTotals() {
        // Must run exactly once per lap and before updateLap. After updateLap, end minus start is
        // zero and the lap would be lost.
        totalTime += endTime - startTime;
        totalDistance += endDistance - startDistance;
    }

    /** The average speed in km/h over all laps so far. */
    final void updateAverages() {
        // A totalTime of zero leaves sumSpeed unchanged instead of dividing by zero.
        if (totalTime > 0)
            sumSpeed = 3600. * totalDistance / totalTime;
    }

    /** Starts the next lap where the last one ended, and keeps the highest power. */
    final void updateLap(int currentPower) {
        if (currentPower > maxPower)
            maxPower = currentPower;
        // The next lap starts at this lap's end values, so its time and distance count from here.
        startTime = endTime;
        startDistance = endDistance;
        lapNumber++;
    }

    /** Forgets the download dialog, so a running download stops asking it. */
    final void clearDownloadState() {
        // After this, a running download has no dialog to report to.
        downloadDialog = null;
    }
}
