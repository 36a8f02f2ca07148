/*
 * Builds the start-up layer of the sTracks activity on top of sTracksTimer, and the concrete class
 * must be an sTracksActivity, because `this` is cast to it throughout. initActivity runs first: it
 * creates the storage folders, logs device, package and storage facts, loads the settings, wires
 * system services, sensor, GNSS and broadcast listeners, and picks the last known location.
 * initLayout then uses that state (inflater, titleHeight, decorView, usUnits, lastLocation, the
 * folders) to build the pages, charts, map overlay and buttons. It restores the saved field layout
 * and starts the data service, GPS and any interrupted track. onDestroy releases the listeners
 * that initActivity registered.
 */
package com.cyratia.stracks;

import java.util.ArrayList;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.share.chart.BarChartView;
import android.widget.ImageView;
import android.widget.Button;
import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyratia.share.chart.ChartViewVerticalLabels;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import gps.overlay.TrackOverlay;
import app.util.ProtocolCodes;

/**
 * Abstract layer whose fields hold the views, folders, device facts and sensor listeners set up by
 * initActivity and initLayout. Many views are stored under two names, one declared here and one in
 * a superclass, and both point at the same object.
 */
public abstract class sTracksInit extends sTracksTimer {
    String BT_cad_name = "";
    String BT_tmp_name = "";
    String BT_fit_name = "";
    /**
     * Set to 0 near the end of initLayout, between the two updateButtons calls that follow the
     * field layout.
     */
    int BUTTONS_EDITABLE;

    /**
     * Package name of the app. initActivity looks up the requested permissions with it and turns
     * on StrictMode only when it ends with "devel".
     */
    String appPackage = "";
    double azimuthCos;
    double azimuthSin;
    View backgroundView;
    /**
     * Upper value of the two inverted bar charts. It also sets their label count: barChartMax / 5
     * + 1 labels.
     */
    int barChartMax;
    Button button1;
    Button button2;
    Button button3;
    int buttonHeight;
    int buttonTextSize;
    /**
     * Becomes true only when the manifest lists android.permission.INSTALL_PACKAGES; it starts
     * false and is never reset here.
     */
    boolean canInstallPackages;
    ImageButton cloudButton;
    Location courseLocation;
    File coursesServerDir;
    File coursesTrashDir;
    File currentTrackFile;
    LinearLayout dataViewLayout;
    DeviceMessageReceiver deviceMessageReceiver;
    /**
     * Display height in dp. It drives the title height, the button height and the drawer clipping.
     */
    float displayHeightDp;
    BarChartView downChart;
    TextView downChartText;
    TextView downChartTitle;
    LinearLayout elevationChartLayout;
    File extFilesDir;
    /**
     * First directory from getExternalFilesDirs whose path differs from getExternalFilesDir(null),
     * or null if there is none. Only when this is set does an external maps folder exist.
     */
    File externalFilesDir;
    /**
     * Volume root cut from externalFilesDir at "/Android/", or null when the path has no such
     * part.
     */
    File externalSdRoot;
    File filesDir;
    float[] geomagnetic;
    File gpsDir;
    LinearLayout gradeChartLayout;
    float[] gravity;
    LinearLayout heartChartLayout;
    TextView heartChartTitle;
    ImageButton homeButton;
    IntentHelper intentHelper;
    File logFileSave;
    LogListener logListener;
    RelativeLayout mainMenu;
    LinearLayout mapLayout;
    /**
     * Maximum heap in MiB, from Runtime.maxMemory() / 1048576. Below 32 the map overlay keeps no
     * track history.
     */
    float maxMemoryMb;
    int newAntDeviceCount;
    boolean overlayVisible;
    /**
     * Every app folder and file created in initActivity lives under this, which is the internal
     * files directory.
     */
    File programFolder;
    File releaseNotesFile;
    ImageButton searchButton;
    LinearLayout speedChartLayout;
    TextView speedChartTitle;
    /**
     * Status bar height in pixels. It is 0 when the decor view reports fullscreen; initLayout adds
     * the title height to it to get screenMarginTop.
     */
    int statusBarHeight;
    View titleAlarm;
    ImageView titleConnect;
    ImageView titleGps;
    /**
     * Title bar height in dp: displayHeightDp / 17, clamped to 35..50.
     */
    int titleHeight;
    LinearLayout titleLayout;
    View titleProgress;
    ImageView titleSensors;
    TextView titleTime;
    ImageView titleWifi;
    File tmpDir;
    ImageView topMenuIcon;
    TextView topMenuText1;
    TextView topMenuText2;
    boolean touching;
    File trackFile;
    File tracksServerDir;
    File tracksTrashDir;
    BarChartView upChart;
    TextView upChartText;
    TextView upChartTitle;
    /**
     * Timeout in milliseconds; it is multiplied by 0.001 before going to the update checker.
     */
    int updateTimeout;
    /**
     * User agent handed to the map view. It holds a fixed fallback string unless WebSettings
     * supplies the device default.
     */
    String userAgent = "";
    String versionName = "";
    ImageView weatherButton;
    ImageButton zoomFitButton;
    ConfigActionHandler drawerMenu;
    ConfigActionHandler popupMenu;

    String countryCode = "";
    String languageCode = "";
    // The sensor help page the full-version notice for Bluetooth sensors points at.
    String helpUrl = "file:///android_asset/help/sensors.html";
    String serverUser = "";
    String statusMessage = "";
    String waypointName = "";
    String packageName = "";
    double courseAscentLeft;
    double courseClosestDist;
    double courseDist;
    double courseDistLeft;
    double courseLat;
    double courseLon;
    int currentLap;
    int defaultDataFieldBorder;
    View decorView;
    View dialView;
    View extraPanelA;
    View extraPanelB;
    View extraPanelC;
    View extraPanelD;
    TextView detailLabel;
    TextView selectedTextView;
    Button connectButton;
    boolean developerUpdate;
    boolean hasPendingView;
    View pendingView;
    /**
     * True only when Build.PRODUCT is exactly "google_sdk" or "sdk".
     */
    boolean isEmulator;
    boolean drawLine;
    boolean optimizedDrawing;
    boolean showAltitude;
    boolean showTitleImage;
    File waypointFile;
    File sdRoot;
    int hrvArtefacts;
    int hrvThreshold;
    float hrvScore;
    float lnRmssd;
    float rmssd;
    float maxRmssd;
    float minRmssd;
    float pnn50;
    float sdnn;
    float wheelDistance;
    int maxHeartrate;
    int minHeartrate;
    float heartrateReserve;
    float maxHeartrateReserve;
    float minHeartrateReserve;
    long firstInstallTime;
    long lastUpdateTime;
    /**
     * Colours are ARGB ints; the leading 0xff byte makes them opaque.
     */
    int lineColor = 0xff0000ff;
    int paceColor = 0xff00a000;
    int speedColor = 0xffff8000;
    int trackHistory;
    int trackMode;
    int logLevel;
    int logMode;
    int maxSatellites = 64;
    int rotationMode;
    /**
     * 1 when the final country code is "US" in any case, else 0. At 1 the charts get unit factors
     * on their axes.
     */
    int usUnits;
    int targetSdkVersion;
    int realHeightPx;
    float displayWidthDp;
    float realHeightDp;
    /**
     * Top margin in pixels: status bar plus title height converted from dp.
     */
    int screenMarginTop;
    Sensor orientationSensor;
    /**
     * Listens to the light sensor, registered in initActivity only if the device has one. It is
     * created as mode 1 of OrientationSensorListener, while mode 0 becomes sensorListener.
     */
    OrientationSensorListener lightListener;
    /**
     * Registered only on API 24 and later; gpsStatusListener is used below that level. onDestroy
     * unregisters whichever of the two exists.
     */
    SatelliteStatusListener satelliteListener;
    GpsStatusListener gpsStatusListener;
    /**
     * Per-satellite azimuth and elevation arrays, sized 256 and so larger than maxSatellites.
     */
    float[] satAzimuths = new float[256];
    float[] satElevations = new float[256];
    /**
     * Only logged by initActivity as "saved state".
     */
    int restoreMode;

    /**
     * ANT package version names. Each stays null if that package is not installed, since the
     * lookup failure is swallowed.
     */
    String antHalVersion;
    String antInfo;
    String antPluginsVersion;
    String antRadioVersion;
    String antSuffix = "";
    String antUsbVersion;
    float azimuth;
    double baroCalibration;
    View bottomPanel;
    int btCadRssi;
    int btFitRssi;
    String btHrtModel = "";
    int btHrtRssi;
    String btPwrModel = "";
    int btPwrRssi;
    int btTmpRssi;
    boolean colorBySlope;


    public static final int INIT_STATE = 0;


    @Override
    public final void setupDrawer ( ) {

        drawerMenu = new ConfigActionHandler( this, this, 0 );

        final View drawerLayout = findViewById( R.id.drawerLayout );

        drawerMenu.attach( drawerLayout );

        drawerMenu.setOpenOnStart( false );
        drawerMenu.create();
        drawerMenu.setWidth( dpToPx( 205.0f ) );

        drawerMenu.addItem( "sTracks", 2131099716, 9 );
        drawerMenu.addItem( buttonsLabel, 2131099652, 12 );
        drawerMenu.addItem( animationLabel, 2131099652, 16 );

        drawerMenu.addItem( "Tracks", 2131099652, 11 );
        drawerMenu.addItem( "ANT +", 2131099650, 13 );
        drawerMenu.addItem( "Bluetooth", 2131099663, 14 );

        drawerMenu.addItem( highlightLabel, 2131099707, 10 );
        drawerMenu.addItem( "Home"   , 2131099747, 2 );
        drawerMenu.addItem( "Accounts", 2131099769, 15 );
        drawerMenu.addItem( "App Folder", 2131099652, 18 );
        drawerMenu.addItem( "App Info"  , 2131099829, 17 );
        drawerMenu.addItem( exitLabel    , 2131099791, 6 );

        if( sTracksRoot.developerMode ) {
            drawerMenu.addItem( "Developer", 2131099807, 8 );
        }

        /* check drawer height and clip it if necessary */

        float full_height = 45.7f * drawerMenu.getItemCount();
        float max_height  = displayHeightDp - 30f;

        if( full_height > max_height ) {

            drawerMenu.setHeight( dpToPx( max_height ) );
        }
    }


    /* the volume keys set the volume of the acoustic signals */

    final void initAudio ( ) {

        // Ties the hardware volume keys to the music stream, so they change the signal volume
        // rather than the ringer.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
    }

    /* a touch on the blocked screen counts as interaction and uncovers it */

    final void onScreenTouched ( ) {

        // Resets the inactivity clock before the banner is hidden, so that timers measuring idle
        // time start again from this touch.
        lastInteractionTime = System.currentTimeMillis();
        hideMessageBanner();
    }

    /* the compass heading follows the orientation sensor */

    final void updateCompass ( ) {

        // Copies the latest sensor azimuth into heading before redrawing, so the elevation view
        // uses the new value.
        heading = azimuth;

        refreshElevationView();
    }

    /* the background view covers the screen while the overlay is on */

    final void updateOverlay ( ) {

        // INVISIBLE, not GONE, keeps the background's layout space while it is hidden.
        backgroundView.setVisibility( overlayVisible ? View.VISIBLE : View.INVISIBLE );
    }

    /* the clock in the title dims while a finger is on it */

    final void updateTouchState ( ) {

        // Half alpha while touching is true, full alpha otherwise, as feedback for the touch on
        // the clock.
        titleTime.setAlpha( touching ? 0.5f : 1.0f );
    }

    /* the charts, the map track and the data fields start empty */

    @Override
    final void resetTrackData ( ) {

        // Clears the altitude, speed and heart charts and the map track, but not the cadence chart
        // or the two bar charts.
        altitudeChart.clearAll();
        speedChart.clearAll();
        heartChart.clearAll();
        mapOverlay.clearTrack();
    }

    @Override
    final void resetTrackViews ( ) {

        // Refills the data fields of every page, so the values shown go back to their blank start
        // state.
        for( int page = 0; page < fieldLayouts.length; page++ ) fillDataFields( page );
    }

    /* a view held back during the start is shown once the update check is done */

    final void showView ( View view ) {

        // A null view is ignored, so this can be called before a pending view exists.
        if( view != null ) view.setVisibility( View.VISIBLE );
    }

    /* listeners registered in initActivity are released with the activity */

    @Override
    protected void onDestroy ( ) {

        // Both checks are needed because either object stays null when initActivity did not get
        // that far or no light sensor was found.
        if( sensorManager != null && lightListener != null ) {

            sensorManager.unregisterListener( lightListener );
        }

        if( locationManager != null ) {

            // The GNSS callback exists only from API 24, which mirrors how initActivity registered
            // it; on older devices only gpsStatusListener is set.
            if( Build.VERSION.SDK_INT >= 24 && satelliteListener != null ) {

                locationManager.unregisterGnssStatusCallback( satelliteListener );
            }

            if( gpsStatusListener != null ) {

                locationManager.removeGpsStatusListener( gpsStatusListener );
            }
        }

        // The superclass is called last, after the listeners that reference this activity are
        // gone.
        super.onDestroy();
    }

    /**
     * Runs the non-visual start-up: logging of build and device facts, folder creation, package
     * and permission checks, settings loading, update check, sensors, Bluetooth, GNSS and
     * broadcast listeners, and choice of the last location. initLayout depends on the fields set
     * here, so this must run before it.
     */
    public final void initActivity ( ) {

        logMessage("");
        // Logs the milliseconds since startTime, so the log shows how long start-up took up to
        // here.
        logMessage( formatSafe("ACTIVITY INIT  t = %d msec", System.currentTimeMillis() - startTime ) );

        /* log date info */

        final String date_today  = ProtocolCodes.formatDate("dd.MM.yyyy HH:mm:ss", new GregorianCalendar().getTime() );
        final String date_build  = ProtocolCodes.formatDate("dd.MM.yyyy HH:mm:ss", new Date(buildTime) );
        // The install and update times are epoch millis; SimpleDateFormat.format accepts them
        // because a long boxes to a Number.
        final String date_update = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(firstInstallTime);
        final String date_modify = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(lastUpdateTime);

        logMessage("");
        logMessage( date_today );
        logMessage("------------------------------");

        final float   version = appVersion;
        final String  release = versionName;

        logFormatted("sTracks  %.3f / %s", version, release );

        logMessage("------------------------------");
        logMessage(appPackage);
        logMessage("");
        logMessage("Target SDK: " + targetSdkVersion);
        logMessage("");
        logMessage("Build Time: " + date_build);
        logMessage("Installed:  " + date_update);
        logMessage("Updated:    " + date_modify);
        logMessage("");
        logMessage("FOLDER INIT");

        /* init internal / external storage path names */

        sdRoot = Environment.getExternalStorageDirectory(); // primary external storage

        filesDir = getFilesDir();
        extFilesDir = getExternalFilesDir(null);

        externalSdRoot = null; // external sd card
        externalFilesDir = null; // external sd card

        // The list can hold null entries for volumes that are not mounted, so each entry is
        // checked.
        final File[] list = getExternalFilesDirs(null);

        for( File file : list ) {

            if( file == null ) continue;

            final String path = file.getPath();

            // Skips the primary app directory, so the first remaining entry must be a second
            // volume.
            if( extFilesDir != null && extFilesDir.getPath().equals(path) ) continue;

            // found an external file path which differs from platform "getExternalFilesDir"

            externalFilesDir = file;

            // now try to find the external storage path

            final int pos = path.indexOf( "/Android/" );

            // Example: "/storage/sdcard1/Android/data/pkg/files" gives "/storage/sdcard1". A path
            // without "/Android/" leaves externalSdRoot null while externalFilesDir stays set.
            if( pos != -1 ) {

                externalSdRoot = new File( path.substring( 0, pos ) );
            }

            // Only the first extra volume is used; any further cards are ignored.
            break;
        }

        // All folders below are created on internal storage, so they do not depend on a mounted
        // card.
        programFolder = filesDir; // use internal storage
        mapsDir = new File( programFolder, "maps" );

        externalMapsDir = null;

        if( externalFilesDir != null ) {

            externalMapsDir = new File( externalFilesDir, "maps" );
        }

        // The import folder and tmp folder are the same directory object.
        importFolder = tmpDir = new File( programFolder, "tmp" );
        logDir = new File( programFolder, "log" );
        gpsDir = new File( programFolder, "gps" );
        exportDir = new File( programFolder, "export" );

        tracksDir = new File( programFolder, "Tracks" );
        tracksTrashDir = new File( tracksDir, "Trash" );
        tracksServerDir = new File( tracksDir, "Server" );

        coursesDir = new File( programFolder, "Courses" );
        coursesTrashDir = new File( coursesDir, "Trash" );
        coursesServerDir = new File( coursesDir, "Server" );

        // The waypoint file field and wayPointsDir refer to the same directory.
        waypointFile = wayPointsDir = new File( programFolder, "WayPoints" );
        photosDir = new File( programFolder, "Fotos" );

        srtmDir = new File( programFolder, "srtm3");

        // Parents come before their Trash and Server children, because mkdir creates one level
        // only and would fail for a child whose parent does not exist.
        if( ! tracksDir.exists() ) tracksDir.mkdir();
        if( ! tracksTrashDir.exists() ) tracksTrashDir.mkdir();
        if( ! tracksServerDir.exists() ) tracksServerDir.mkdir();
        if( ! coursesDir.exists() ) coursesDir.mkdir();
        if( ! coursesTrashDir.exists() ) coursesTrashDir.mkdir();
        if( ! coursesServerDir.exists() ) coursesServerDir.mkdir();

        if( ! exportDir.exists() ) exportDir.mkdir();
        if( ! wayPointsDir.exists() ) wayPointsDir.mkdir();
        if( ! mapsDir.exists() ) mapsDir.mkdir();
        if( ! logDir.exists() ) logDir.mkdir();
        if( ! gpsDir.exists() ) gpsDir.mkdir();
        if( ! srtmDir.exists() ) srtmDir.mkdir();
        if( ! photosDir.exists() ) photosDir.mkdir();
        if( ! tmpDir.exists() ) tmpDir.mkdir();

        // Created only when a second volume was found; a failure here is not checked.
        if( externalMapsDir != null && ! externalMapsDir.exists() ) externalMapsDir.mkdir();

        releaseNotesFile = new File( programFolder, "Release-Notes.txt");

        // The existence of this file later tells initLayout that a recorded track must be resumed.
        currentTrackFile = new File( gpsDir, "current_track.gps" );
        // Deleted in initLayout when no current track exists, so a course file never stays without
        // its track.
        currentCourseFile = new File( programFolder, "current_course.trk" );

        logFile = new File( logDir, "logfile.txt" );
        logFileSave = new File( logDir, "logfile_save.txt" );
        serviceLogFile = new File( logDir, "service_log.txt" );
        crashReportFile = new File( programFolder, "crash_report.txt" );
        crashReportLogFile = new File( logDir, "crash_report.txt" );

        new File( logDir, "tracklist_log.txt" );

        logMessage("");
        logFilePath( sdRoot, "sd_root" );
        logMessage("");
        logFilePath( filesDir, "files_dir" );
        logMessage("");
        logFilePath( extFilesDir, "ext_files_dir" );
        logMessage("");
        logFilePath( externalSdRoot, "external_sd_root" );
        logMessage("");
        logFilePath( externalFilesDir, "external_files_dir" );
        logMessage("");
        logFilePath( programFolder, "program_folder" );
        logMessage("");

        /* strict mode for development builds */

        if( Build.VERSION.SDK_INT >= 28 && appPackage.endsWith("devel") ) {

            StrictMode.VmPolicy.Builder vp  = new StrictMode.VmPolicy.Builder();

            vp.detectAll();
            vp.penaltyLog();
            // Violations go to a single background thread, so the listener never runs on the UI
            // thread.
            vp.penaltyListener( Executors.newSingleThreadExecutor(), new StrictModeViolationListener( (sTracksActivity) this ) );
            StrictMode.setVmPolicy( vp.build() );
        }

        /* inflater */

        inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        /* defining global variables */

        backgroundView = findViewById( R.id.background );
        backgroundView.setVisibility( View.INVISIBLE );

        // GONE, unlike the INVISIBLE background, removes the blocking view from layout until it is
        // needed.
        screenBlockedView = findViewById( R.id.screen_blocked );
        screenBlockedView.setVisibility( View.GONE );

        screenBlockedView.setOnTouchListener( new InitTouchListener( (sTracksActivity) this, 0 ) );

        // The cast needs the runtime class to be sTracksActivity; the listeners built below take
        // that type.
        sTracksActivity parent = (sTracksActivity) this;

        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener( new SystemUiListener() );

        /* read ant service packages */

        final PackageManager pm = getPackageManager();

        // Each ANT lookup has its own try, so a missing package leaves only its version null and
        // the others are still read.
        try {

            PackageInfo info = pm.getPackageInfo( "com.dsi.ant.plugins.antplus", 0 );

            if( info != null ) {

                antPluginsVersion = info.versionName;
            }
        }
        catch( Exception ignore ) {
        }

        try {

            PackageInfo info = pm.getPackageInfo( "com.dsi.ant.service.socket", 0 );

            if( info != null ) {

                antRadioVersion = info.versionName;
            }
        }
        catch( Exception ignore ) {
        }

        try {

            PackageInfo info = pm.getPackageInfo( "com.dsi.ant.server", 0 );

            if( info != null ) {

                antHalVersion = info.versionName;
            }
        }
        catch( Exception ignore ) {
        }

        try {

            PackageInfo info = pm.getPackageInfo( "com.dsi.ant.usbservice", 0 );

            if( info != null ) {

                antUsbVersion = info.versionName;
            }
        }
        catch( Exception ignore ) {
        }

        logMessage("ANT SERVICES");
        logMessage("ant_radio_version = " + antRadioVersion );
        logMessage("ant_hal_version = " + antHalVersion );
        logMessage("ant_usb_version = " + antUsbVersion );
        logMessage("ant_plugins_version = " + antPluginsVersion );
        logMessage( "" );

        // Created before loadConfig. Later, if the stored token is not empty, register is called
        // on it.
        stravaCallback = new StravaAuthCallback( parent );

        /* settings: read once the folders and the strava client exist, before the update check
           and the user interface use them */

        loadConfig();

        /* user interface */

        titleHeight = (int)( displayHeightDp / 17.0f );

        if( titleHeight < 35 ) titleHeight = 35;
        if( titleHeight > 50 ) titleHeight = 50;

        headerPanel = titleLayout = findViewById( R.id.title_window );

        // The layout height takes pixels, so the dp value is converted first.
        titleLayout.getLayoutParams().height = dpToPx( titleHeight );

        headerView = titleTime = findViewById( R.id.title_time );
        titleTime.setClickable( true );

        heartRateIcon = titleGps = findViewById( R.id.title_gps );
        powerIcon = titleSensors = findViewById( R.id.title_sensors );
        cadenceIcon = titleWifi = findViewById( R.id.title_wifi );
        speedIcon = titleConnect = findViewById( R.id.title_connect );
        titleAlarm = findViewById( R.id.title_alarm );
        titleAlarm.setClickable( false );

        titleProgress = loadingIndicator = findViewById( R.id.title_progress );

        cloudButton = findViewById( R.id.title_cloud );

        // The clock has touch, click and long-click handlers. The click and long-click handlers
        // share index 0, and the cloud button's share index 1.
        titleTime.setOnTouchListener( new InitTouchListener( parent, 1 ) );
        titleTime.setOnClickListener( new PageClickListener( parent, 0 ) );
        titleTime.setOnLongClickListener( new LongClickHandler( parent, 0 ) );

        cloudButton.setOnClickListener( new PageClickListener( parent, 1 ) );
        cloudButton.setOnLongClickListener( new LongClickHandler( parent, 1 ) );

        /* update check */

        updater = new UpdateCallback( parent, parent, programFolder, updateTimeout * 0.001f );

        // Developer mode switches both the server and the project name, so development and release
        // checks never mix.
        if( sTracksRoot.developerMode ) {

            updater.setServer( tertiaryHost );
            updater.setProject( "stracks_devel" );
        }
        else {

            updater.setServer( secondaryHost );
            updater.setProject( "stracks" );
        }

        updater.setVersion( versionName );

        // Runs after server, project and version are set, since it reports on that project and
        // version.
        updater.check(); // auto check project / version info

        /* setup helper */

        intentHelper = new IntentHelper();

        /* release notes */

        ((sTracksActivity) this).assetCache.ensureCached( releaseNotesFile, "Release-Notes.txt" );

        Typeface face = Typeface.MONOSPACE;
        ((sTracksActivity) this).assetCache.finish();

        /* get user agent */

        userAgent = "Mozilla/5.0 (Linux; Android 11; Pixel 3a Build/RQ2A.210305.006; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/89.0.4389.105 Mobile Safari/537.36";

        // If WebSettings throws, the fixed string above stays as the user agent.
        try {

            userAgent = WebSettings.getDefaultUserAgent( this );

        } catch( Exception error ) {

            // do nothing !
        }

        logMessage("");
        logMessage("user agent: " + userAgent );

        /* check permissions */

        logMessage("");
        logMessage("Manifest Permissions");

        String[] permissions = null;

        try {

            // GET_PERMISSIONS fills requestedPermissions. A failed lookup leaves the local array
            // null and the loop below is skipped.
            PackageInfo info = pm.getPackageInfo( appPackage, PackageManager.GET_PERMISSIONS );

            if( info != null ) {

                permissions = info.requestedPermissions;
            }
            else {

                permissions = null;
            }

        } catch( Exception error ) {

            // do nothing !
        }

        if( permissions != null ) {

            for( String perm : permissions ) {

                // Permissions from other namespaces are neither logged nor checked.
                if( perm.startsWith("android.permission.") ) {

                    // Example: "android.permission.INSTALL_PACKAGES" becomes "INSTALL_PACKAGES",
                    // which sets canInstallPackages.
                    perm = perm.replace("android.permission.", "");

                    logMessage(perm);

                    if( perm.equals("INSTALL_PACKAGES") ) {

                        canInstallPackages = true;
                    }
                }
            }
        }

        logMessage("");

        if( canInstallPackages ) {

            logMessage("INSTALL_PACKAGES = YES");
        }
        else {

            logMessage("INSTALL_PACKAGES = NO");
        }

        logMessage("");

        // `this.` is needed because the local array declared above is also named permissions and
        // shadows the field.
        final boolean has_upt = this.permissions.hasPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE );

        if( has_upt ) {

            logMessage("WRITE_EXTERNAL_STORAGE: YES");
        }
        else {

            logMessage("WRITE_EXTERNAL_STORAGE: NO");
        }

        logMessage("");
        logFilePath( programFolder, "program_folder" );

        /* get android_id */

        final String android_id = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );

        logMessage("");
        logMessage("developer mode = " + sTracksRoot.developerMode );
        logMessage("");
        logMessage("ANDROID     " + Build.VERSION.RELEASE  );
        logMessage("SDK         " + Build.VERSION.SDK_INT  );
        logMessage("BOARD       " + Build.BOARD            );
        logMessage("BRAND       " + Build.BRAND            );
        logMessage("DEVICE      " + Build.DEVICE           );
        logMessage("DISPLAY     " + Build.DISPLAY          );
        logMessage("ID          " + Build.ID               );
        logMessage("MODEL       " + Build.MODEL            );
        logMessage("PRODUCT     " + Build.PRODUCT          );
        logMessage("TAGS        " + Build.TAGS             );
        logMessage("TIME        " + Build.TIME             );
        logMessage("");
        logMessage("ANDROID_ID  " + android_id             );

        /* log preference info */

        logMessage("");
        logMessage("saved state =  " + restoreMode );

        /* log screen size */

        logMessage("");
        logFormatted("Display Width  %4d px / %3.0f dp", displayWidthPx, displayWidthDp );
        logFormatted("Display Height %4d px / %3.0f dp", displayHeightPx, displayHeightDp );
        logFormatted("Real    Height %4d px / %3.0f dp", realHeightPx, realHeightDp );
        logMessage("");

        final Configuration conf = getResources().getConfiguration();

        logFormatted("fontScale = %.2f", conf.fontScale );

        logMessage("");

        /* log available memory size */

        final Runtime rt = Runtime.getRuntime();

        // Dividing by 1048576 gives MiB; e.g. 268435456 bytes becomes 256.0.
        maxMemoryMb = rt.maxMemory() / 1048576F;

        logFormatted("Max  Memory: %5.2f MB", maxMemoryMb );
        logFormatted("Free Memory: %5.2f MB", rt.freeMemory()/ 1048576F );

        /* log free disk space */

        logMessage("");
        logMessage("Free Space");

        File sd_file;

        sd_file = getFilesDir();

        StatFs sd_stats;

        sd_stats = new StatFs( sd_file.getPath() );

        float sd_total;
        float sd_avail;

        // The block count and block size multiply as longs before the float conversion, so large
        // volumes do not overflow int. Example: 1000000 blocks of 4096 bytes is 3906 MiB.
        sd_total = sd_stats.getBlockCountLong() * sd_stats.getBlockSizeLong();
        sd_total = sd_total / 1048576F;
        sd_avail = sd_stats.getAvailableBlocksLong() * sd_stats.getBlockSizeLong();
        sd_avail = sd_avail / 1048576F;

        logFormatted("internal : %.0f / %.0f MB", sd_avail, sd_total );

        File[] list2 = getExternalFilesDirs( null );
        int count = 0;

        // Null entries are skipped without a number, so the sdcard index counts only mounted
        // volumes.
        for( File file : list2 ) {

            if( file != null ) {

                sd_stats = new StatFs( file.getPath() );

                sd_total = sd_stats.getBlockCountLong() * sd_stats.getBlockSizeLong();
                sd_total = sd_total / 1048576F;
                sd_avail = sd_stats.getAvailableBlocksLong() * sd_stats.getBlockSizeLong();
                sd_avail = sd_avail / 1048576F;

                logFormatted("sdcard-%d : %.0f / %.0f MB", count++, sd_avail, sd_total );
            }
        }

        logMessage("");

        /* device model */

        deviceName = Build.MODEL;

        GregorianCalendar now = new GregorianCalendar();

        int timezone_offset = now.getTimeZone().getOffset( now.getTime().getTime() );

        /* get current country / language */

        countryCode = Locale.getDefault().getCountry();

        logMessage("Locale Country Code: " + countryCode);

        languageCode = Locale.getDefault().getLanguage();

        logMessage("Locale Language Code: " + languageCode);

        /* get sim card country */

        final TelephonyManager tm = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );

        // The SIM value is used only when the SIM state is READY; otherwise the locale country
        // stays.
        if( tm.getSimState() == TelephonyManager.SIM_STATE_READY ) {

            countryCode = tm.getSimCountryIso();

            logMessage("Simcard Country Code: " + countryCode );
        }

        /* check if us units will be used  */

        usUnits = countryCode.equalsIgnoreCase( "US" ) ? 1 : 0;

        /* detect emulator */

        String product = android.os.Build.PRODUCT;

        isEmulator = product.equals("google_sdk") || product.equals("sdk");

        logMessage("");
        logMessage("EMULATOR = " + isEmulator );

        /* read sensor list from system service */

        logMessage("");

        sensorManager = (SensorManager)getSystemService( Context.SENSOR_SERVICE );

        logMessage("Sensors:");

        final List<Sensor> device_sensors = sensorManager.getSensorList( Sensor.TYPE_ALL );

        for( int i = 0; i < device_sensors.size(); i++ ) {

            logMessage( formatSafe( "Sensor-%02d: ", i ) + device_sensors.get(i).getName() );
        }

        logMessage("");

        // A null pressure sensor is only logged; nothing here depends on a barometer being
        // present.
        pressureSensor = sensorManager.getDefaultSensor( Sensor.TYPE_PRESSURE );

        if( pressureSensor == null ) {

            logMessage("NO BAROMETER SENSOR");
        }

        sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD );
        sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );

        // The orientation sensor is stored here but registered elsewhere; only the light sensor is
        // registered in this method.
        orientationSensor = sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );

        final Sensor lightSensor = sensorManager.getDefaultSensor( Sensor.TYPE_LIGHT );

        // The same listener class serves two roles, told apart by the mode number: 0 for
        // orientation and 1 for light.
        sensorListener = new OrientationSensorListener( parent, 0 );

        lightListener = new OrientationSensorListener( parent, 1 );

        if( lightSensor != null ) {

            sensorManager.registerListener( lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL );
        }

        /* battery status */

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED );
        Intent receiver_status = registerReceiver(null, filter);

        /* bluetooth init */

        bluetoothAdapter = null;

        // A BluetoothManager is fetched only on devices with Bluetooth LE, so classic-only devices
        // end with a null adapter.
        if( pm.hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE ) ) {

            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

            if( bluetoothManager != null ) {

                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }

        // A null adapter only shows a status message; start-up goes on without Bluetooth.
        if( bluetoothAdapter == null ) {

            showStatus("Bluetooth not supported.");
        }

        /* audio initialization */

        final AudioManager audio = (AudioManager) getSystemService( Context.AUDIO_SERVICE );

        initAudio();

        /* log listener */

        logListener = new LogListener( parent );
        // The log mode and level come from the settings just loaded by loadConfig.
        logListener.setMode( logMode );
        logListener.setLevel( logLevel );

        // An empty token skips registration, so the callback stays passive until an account is
        // linked.
        if( ! stravaToken.equals("") ) {

            stravaCallback.register();
        }

        /* location manager */

        locationManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );

        /* setup satellite listeners */

        if( Build.VERSION.SDK_INT >= 24 ) {

            satelliteListener = new SatelliteStatusListener( parent );
            locationManager.registerGnssStatusCallback( satelliteListener );
        }
        else {

            gpsStatusListener = new GpsStatusListener( parent );
            locationManager.addGpsStatusListener( gpsStatusListener );
        }

        /* device message receiver */

        deviceMessageReceiver = new DeviceMessageReceiver( parent );

        final IntentFilter filter2 = new IntentFilter();

        // The receiver gets these three actions; any other broadcast does not reach it.
        filter2.addAction( "STRACKS_UPDATE_DEVICE_MESSAGE" );
        filter2.addAction( "STRACKS_UPDATE_TRACKPOINT"     );
        filter2.addAction( "sTracks_Provider_Track_Cmd" );

        // From API 33 an export flag can be given. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out of the receiver.
        if( Build.VERSION.SDK_INT >= 33 ) {

            registerReceiver(deviceMessageReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);
        }
        else {

            registerReceiver(deviceMessageReceiver, filter2);
        }

        /* finally read out last location */

        final Location loc_gps = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER  );
        final Location loc_net = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER  );

        long time_net = 0;
        long time_gps = 0;

        if( loc_net != null ) {

            time_net = loc_net.getTime(); // milli seconds ...
        }

        if( loc_gps != null ) {

            time_gps = loc_gps.getTime();
        }

        lastLocation = loc_gps;
        String lastLocationProvider = "gps";

        // The network fix wins only when it is strictly newer. Example: net 1000 and gps 900 pick
        // net. Equal times, or both null, keep the GPS value, which may be null.
        if( time_net > time_gps ) {

            lastLocationProvider = "net";
            lastLocation = loc_net;
        }

        logMessage("");

        if( lastLocation == null ) {

            logMessage("Last Known Location: null");
        }
        else {

            logMessage("Last Known Location: " + lastLocationProvider );
            // Latitude and longitude with six decimals, altitude and accuracy rounded to whole
            // units.
            logMessage( formatSafe("%.6f / %.6f / %3.0f acc: %.0f", lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude(), lastLocation.getAccuracy() ) );
        }
    }


    /**
     * Builds the visible screens once initActivity has run. It measures the status bar and
     * margins, creates the nine page views, the four line charts, the two bar charts and the map
     * with its track overlay. It then sizes and wires the buttons, restores the saved field
     * layout, and starts the drawer and pager. Last, it starts the service and GPS, sends a crash
     * report and resumes a track, or handles the intent, or starts a background task.
     */
    public final void initLayout ( ) {

        logMessage("");
        logMessage( formatSafe("ACTIVITY START  t = %d msec", System.currentTimeMillis() - startTime ) );

        final Window win = getWindow();

        /* get status bar height */

        statusBarHeight = 0;

        logMessage("");
        logMessage("layout_init ");
        logMessage("");

        final View contentViewLayout = ( win.findViewById( Window.ID_ANDROID_CONTENT ) );

        // The content view's top offset is the first source for the status bar height; it may
        // still be 0 before layout.
        int contentViewTop = contentViewLayout.getTop();

        logMessage( "contentViewTop:    " + contentViewTop );

        /* get top of application screen / frame */

        Rect frameRect = new Rect();

        win.getDecorView().getWindowVisibleDisplayFrame( frameRect );

        logMessage("frameRect.top:     " + frameRect.top );

        /* get status bar height */

        Resources resources = getResources();

        int resource_height = 0;

        // Resource lookup by name in the android package; an id of 0 means not found, and then the
        // height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if( resourceId > 0 ) {

            resource_height = resources.getDimensionPixelSize( resourceId );
        }

        logMessage("resource_height:   " + resource_height );

        // Fallback order: content view top, then visible frame top, then the system dimension.
        // Example: tops of 0 and 0 with a resource of 63 px give 63.
        if( statusBarHeight == 0 ) {

            statusBarHeight = contentViewTop;
        }

        if( statusBarHeight == 0 ) {

            statusBarHeight = frameRect.top;
        }

        if( statusBarHeight == 0 ) {

            statusBarHeight = resource_height;
        }

        /* check status bar visibility */

        if( ( decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN ) != 0) { statusBarHeight = 0; } /* fullscreen mode */

        logMessage("status_bar_height: " + statusBarHeight );

        logMessage("");
        logMessage("title_height: dip = " + titleHeight );
        logMessage("title_height: pix = " + dpToPx(titleHeight) );

        // Example: a status bar of 63 px plus a 37 dp title at density 2.625 (97 px) gives a top
        // margin of 160 px.
        screenMarginTop = statusBarHeight + dpToPx(titleHeight);

        logMessage("screen_margin_top: " + screenMarginTop );

        /* title icons */

        titleGps.setVisibility(View.GONE);
        titleSensors.setVisibility(View.GONE);
        titleWifi.setVisibility(View.GONE);
        titleConnect.setVisibility(View.GONE);
        titleAlarm.setVisibility(View.GONE);

        /* create views */

        views[ 0 ] = new LinearLayout( this );
        views[ 1 ] = new LinearLayout( this );
        views[ 2 ] = new LinearLayout( this );
        views[ 3 ] = inflater.inflate( R.layout.screen_main_menu , null  );
        views[ 4 ] = inflater.inflate( R.layout.screen_data_view1, null  );
        views[ 5 ] = inflater.inflate( R.layout.screen_speed_chart, null );
        views[ 6 ] = inflater.inflate( R.layout.screen_speed_chart, null );
        views[ 7 ] = inflater.inflate( R.layout.screen_speed_chart, null );
        views[ 8 ] = inflater.inflate( R.layout.screen_speed_chart, null );

        /* main menu */

        mainMenu = (RelativeLayout) ((LinearLayout) views[ 3 ]).findViewById( R.id.main_menu );

        ProgressBar progress_bar = mainMenu.findViewById( R.id.top_menu );

        final sTracksActivity activity = (sTracksActivity) this;

        // Each of the three top menu views has a touch handler with its own number and a click
        // listener with index 0, 1 or 2.
        statusLabel = topMenuText1 = mainMenu.findViewById( R.id.top_menu_vi1 );

        topMenuText1.setOnTouchListener( new ButtonTouchHandler( 2 ) );
        topMenuText1.setOnClickListener( new MainMenuClickListener( activity, 0 ) );

        attributionLabel = topMenuText2 = mainMenu.findViewById( R.id.top_menu_vi2 );

        topMenuText2.setOnTouchListener( new ButtonTouchHandler( 0 ) );
        topMenuText2.setOnClickListener( new MainMenuClickListener( activity, 1 ) );

        logoView = topMenuIcon = mainMenu.findViewById( R.id.top_menu_vi3 );

        topMenuIcon.setOnTouchListener( new ButtonTouchHandler( 1 ) );
        topMenuIcon.setOnClickListener( new MainMenuClickListener( activity, 2 ) );

        /* insert display */

        dataViewLayout = (LinearLayout)views[ 4 ];
        // Each chart page layout is held in two fields at once.
        elevationPage = speedChartLayout = (LinearLayout)views[ 5 ];
        speedPage = elevationChartLayout = (LinearLayout)views[ 6 ];
        heartRatePage = gradeChartLayout = (LinearLayout)views[ 7 ];
        powerPage = heartChartLayout = (LinearLayout)views[ 8 ];

        // Each line chart is set to the display width minus 30 dp. Example: 1080 px minus 79 px
        // gives 1001 px.
        final int B_WIDTH = displayWidthPx - dpToPx( 30 ); // chart width

        /* setup chart  */

        speedChart = speedChartLayout.findViewById( R.id.chart_view );

        speedChart.setContentDescription( speedLabel );

        speedChartTitle = speedChartLayout.findViewById( R.id.chart_text_vertical );

        speedChartTitle.setText( speedLabel );

        ImageButton charty = speedChartLayout.findViewById( R.id.chart_zoom_reset );

        // Only the speed chart's reset button gets a click listener; on all four pages the reset
        // button is hidden outside developer mode.
        charty.setOnClickListener( new MainMenuClickListener( activity, 3 ) );

        if( ! sTracksRoot.developerMode ) {

            charty.setVisibility( View.GONE );
        }

        // The width is written into the existing LayoutParams object, so it applies at the next
        // layout pass.
        final LayoutParams layout = speedChart.getLayoutParams();

        layout.width  = B_WIDTH;

        /* initialize vertical text views */

        final ChartViewVerticalLabels speedLabels = speedChartLayout.findViewById( R.id.chart_zoom_box );

        charty = speedChartLayout.findViewById( R.id.zoom_out );

        charty.setOnClickListener( new MainMenuClickListener( activity, 4 ) );

        charty = speedChartLayout.findViewById( R.id.zoom_in );

        charty.setOnClickListener( new MainMenuClickListener( activity, 5 ) );

        /* setup chart */

        speedChart.setVerticalLabels( speedLabels );

        speedChartTitle.setText( speedLabel );

        speedChart.setMarginX( 0.1f );
        speedChart.setMarginY( 0.06f );
        speedChart.setGridColor( 0xffaaaaaa );

        // Four series with a line width of displayWidthPx / 240 as a float; at 1080 px that is
        // 4.5. Only the last series has a fill colour.
        speedChart.addSeries( 0xffffff77, 0x00000000, displayWidthPx/240f );
        speedChart.addSeries( 0xff5555ff, 0x00000000, displayWidthPx/240f );
        speedChart.addSeries( 0xffff5555, 0x00000000, displayWidthPx/240f );
        speedChart.addSeries( 0xffffffff, 0x80ffffff, displayWidthPx/240f );

        speedChart.showGrid();

        speedChart.setTicks( 9, 100 );
        speedChart.setFontSize( 11 );

        // With US units the X axis is scaled by the kilometre-to-mile factor and the Y axis by the
        // metre-to-foot factor.
        if( usUnits == 1 ) {

            speedChart.setXFactor( 0.621371192 );
            speedChart.setYFactor( 3.280839895 );
        }

        /* setup chart  */

        heartChart = heartChartLayout.findViewById( R.id.chart_view );

        heartChart.setContentDescription( heartLabel );

        heartChartTitle = heartChartLayout.findViewById( R.id.chart_text_vertical );

        heartChartTitle.setText( heartLabel );

        charty = heartChartLayout.findViewById( R.id.chart_zoom_reset );

        if( ! sTracksRoot.developerMode ) {

            charty.setVisibility( View.GONE );
        }

        final LayoutParams layer = heartChart.getLayoutParams();

        layer.width  = B_WIDTH;

        /* initialize vertical text views */

        final ChartViewVerticalLabels heartLabels = heartChartLayout.findViewById( R.id.chart_zoom_box );

        charty = heartChartLayout.findViewById( R.id.zoom_out );

        charty.setOnClickListener( new MainMenuClickListener( activity, 6 ) );

        charty = heartChartLayout.findViewById( R.id.zoom_in );

        charty.setOnClickListener( new MainMenuClickListener( activity, 7 ) );

        /* setup chart */

        heartChart.setVerticalLabels( heartLabels );

        heartChartTitle.setText( heartLabel );

        heartChart.setMarginX( 0.1f );
        heartChart.setMarginY( 0.06f );
        heartChart.setGridColor( 0xffaaaaaa );

        // Here the width uses integer division, so 1080 / 360 gives 3. The second series is twice
        // as wide, 6.
        heartChart.addSeries( 0xff2050f0, 0x80ffffff, displayWidthPx/360 );
        heartChart.addSeries( 0xffffff00, 0x00000000, 2.0f*(displayWidthPx/360) );

        heartChart.showGrid();

        heartChart.setTicks( 12, 5 );
        heartChart.setFontSize( 12 );

        // The heart chart's Y axis starts with a maximum of 60; the cadence chart below uses 300.
        heartChart.setMaxY( 60 );

        // With US units both axes of this chart are scaled by the kilometre-to-mile factor.
        if( usUnits == 1 ) {

            heartChart.setXFactor( 0.621371192 );
            heartChart.setYFactor( 0.621371192 );
        }

        /* setup chart  */

        altitudeChart = elevationChartLayout.findViewById( R.id.chart_view );

        altitudeChart.setContentDescription( elevationLabel );

        elevationChartTitle = elevationChartLayout.findViewById( R.id.chart_text_vertical );

        elevationChartTitle.setText( elevationLabel );

        charty = elevationChartLayout.findViewById( R.id.chart_zoom_reset );

        if( ! sTracksRoot.developerMode ) {

            charty.setVisibility( View.GONE );
        }

        final LayoutParams laye = altitudeChart.getLayoutParams();

        laye.width  = B_WIDTH;

        /* initialize vertical text views */

        final ChartViewVerticalLabels elevationLabels = elevationChartLayout.findViewById( R.id.chart_zoom_box );

        charty = elevationChartLayout.findViewById( R.id.zoom_out );

        charty.setOnClickListener( new MainMenuClickListener( activity, 8 ) );

        charty = elevationChartLayout.findViewById( R.id.zoom_in );

        charty.setOnClickListener( new MainMenuClickListener( activity, 9 ) );

        /* setup chart */

        altitudeChart.setVerticalLabels( elevationLabels );

        elevationChartTitle.setText( elevationLabel );

        altitudeChart.setMarginX( 0.1f );
        altitudeChart.setMarginY( 0.06f );
        altitudeChart.setGridColor( 0xffaaaaaa );

        altitudeChart.addSeries( 0xff2050f0, 0x80ffffff, displayWidthPx/360 );
        altitudeChart.addSeries( 0xffffff00, 0x00000000, 2.0f*(displayWidthPx/360) );

        altitudeChart.setTicks( 12, 5 );
        altitudeChart.setFontSize( 11 );

        altitudeChart.showGrid();

        // With US units only the X axis is converted; the Y factor stays 1.0.
        if( usUnits == 1 ) {

            altitudeChart.setXFactor( 0.621371192 );
            altitudeChart.setYFactor( 1.0 );
        }

        /* setup chart  */

        cadenceChart = gradeChartLayout.findViewById( R.id.chart_view );

        cadenceChart.setContentDescription( gradeLabel );

        TextView gradeChartTitle = gradeChartLayout.findViewById( R.id.chart_text_vertical );

        gradeChartTitle.setText( gradeLabel );

        charty = gradeChartLayout.findViewById( R.id.chart_zoom_reset );

        if( ! sTracksRoot.developerMode ) {

            charty.setVisibility( View.GONE );
        }

        final LayoutParams layout2 = cadenceChart.getLayoutParams();

        layout2.width  = B_WIDTH;

        /* initialize vertical text views */

        final ChartViewVerticalLabels gradeLabels = gradeChartLayout.findViewById( R.id.chart_zoom_box );

        charty = gradeChartLayout.findViewById( R.id.zoom_out );

        charty.setOnClickListener( new MainMenuClickListener( activity, 10 ) );

        charty = gradeChartLayout.findViewById( R.id.zoom_in );

        charty.setOnClickListener( new MainMenuClickListener( activity, 11 ) );

        /* setup chart */

        cadenceChart.setVerticalLabels( gradeLabels );

        gradeChartTitle.setText( gradeLabel );

        cadenceChart.setMarginX( 0.1f );
        cadenceChart.setMarginY( 0.06f );
        cadenceChart.setGridColor( 0xff888888 );

        cadenceChart.addSeries( 0xff2050f0, 0x80ffffff, displayWidthPx/360 );
        cadenceChart.addSeries( 0xffffff00, 0x00000000, 2.0f*(displayWidthPx/360) );

        // The Y axis tops out at 300 with ticks every 50, so it has six steps.
        cadenceChart.setMaxY( 300 );


        cadenceChart.setTicks( 12, 50 );

        cadenceChart.setFontSize( 11 );

        cadenceChart.showGrid();

        if( usUnits == 1 ) {

            cadenceChart.setXFactor( 0.621371192 );
            cadenceChart.setYFactor( 1.0 );
        }

        /* resume bar chart */

        gpsChart = upChart = dataViewLayout.findViewById( R.id.graph_up );

        gpsChartTitle = upChartTitle = dataViewLayout.findViewById( R.id.graph_up_text_vertical );
        gpsChartCount = upChartText = dataViewLayout.findViewById( R.id.graph_up_text_horizontal );

        upChartTitle.setText( barChartLabel );

        upChart.addSeries( 0xffcc0077, 0x00000000, displayWidthPx/360 );

        upChart.setMaxY( barChartMax );

        // Inverted axis: the labels are added from the top value downward.
        upChart.invertAxis();

        upChart.setMarginY( 0.075f );
        upChart.setMarginX( 0.11f );

        upChart.setGridColor( 0xff888888 );

        // One label per 5 units, of which only every second one has text. Example: barChartMax 60
        // gives 13 labels, with "60", "50" and so on down to "0" on even i and empty strings
        // between.
        for( int i = 0; i <= barChartMax / 5; i++ ) {

            if( i % 2 == 0 ) upChart.addLabel( formatSafe( "%d", ( barChartMax - 5 * i ) ) );
            else             upChart.addLabel( "" );
        }

        systemChart = downChart = dataViewLayout.findViewById( R.id.graph_down );

        systemChartTitle = downChartTitle = dataViewLayout.findViewById( R.id.graph_down_text_vertical );
        systemChartCount = downChartText = dataViewLayout.findViewById( R.id.graph_down_text_horizontal );

        downChartTitle.setText( barChartLabel );

        downChartTitle.setText( barChartLabel );

        downChart.addSeries( 0xffcc0077, 0x00000000, displayWidthPx/360 );

        downChart.setMaxY( barChartMax );

        downChart.invertAxis();

        downChart.setMarginY( 0.075f );
        downChart.setMarginX( 0.11f );

        downChart.setGridColor( 0xff888888 );

        for( int i = 0; i <= barChartMax / 5; i++ ) {

            if( i % 2 == 0 ) downChart.addLabel( formatSafe( "%d", ( barChartMax - 5 * i ) ) );
            else             downChart.addLabel( "" );
        }

        /* set action */

        downChart.setOnClickListener( new MainMenuClickListener( activity, 12 ) );

        /* setup map */

        mapLayout = mainMenu.findViewById( R.id.map_layout );

        File map_folder = mapsDir;

        // External maps are used only when the setting asks for them and a second volume was
        // found; otherwise the internal maps folder stays.
        if( map_external_sd && externalMapsDir != null ) {

            map_folder = externalMapsDir;
        }

        logMessage("setup_map");
        logMessage("maps_dir = " + map_folder.getPath() );

        // The map view gets the folder chosen above; tiles are read from there.
        mapView = new MapView( activity, activity, mapType, map_folder );

        setMapType( mapType );

        mapView.setDebugEnabled( sTracksRoot.developerMode );
        mapView.setUserAgent( userAgent );

        mapView.setZoom( 14 );

        // Without a last known location the map keeps its default center at zoom 14.
        if( lastLocation != null ) {

            mapView.setCenter( lastLocation.getLatitude(), lastLocation.getLongitude() );
        }

        mapLayout.addView( mapView, 0  );

        /* setup track overlay */

        mapOverlay = new TrackOverlay( activity, mapView );

        // The overlay needs the map view when it is built and is then attached to it, so the map
        // must exist first.
        mapView.setOverlay( mapOverlay );

        /* saved waypoints and home */

        loadWaypoints();

        /* set default maptype */

        setMapType( mapType );

        // The start position is the last known location, or homeLocation when there is none.
        if( lastLocation != null ) {

            mapOverlay.updateGps( lastLocation, true );
        }
        else {

            mapOverlay.updateGps( homeLocation, true );
        }

        mapOverlay.setTrackMode( trackMode );

        // Track history is turned off when the heap limit is under 32 MiB.
        if( maxMemoryMb >= 32 ) mapOverlay.setTrackHistory( trackHistory );
        else           mapOverlay.setTrackHistory( 0 );

        mapOverlay.setShowAltitude( showAltitude );
        mapOverlay.setOptimized( optimizedDrawing );
        mapOverlay.setDrawLine( drawLine );

        mapOverlay.setPlannedColor( lineColor );

        // Satellite maps force a yellow track; other map types use the configured track colour.
        if( mapView.isSatellite() ) {

            mapOverlay.setTrackColor( 0xffffff00 );

        } else {

            mapOverlay.setTrackColor( trackColor );
        }

        mapOverlay.setColorBySlope( colorBySlope );
        mapOverlay.setPaceColor( paceColor );
        mapOverlay.setSpeedColor( speedColor );

        mapOverlay.setCurrentLocation( homeLocation );

        /* overlay icons */

        final Bitmap positionIcon = BitmapFactory.decodeResource( getResources(), R.drawable.arrow_i_0015 );

        mapOverlay.setPositionIcon( positionIcon );

        final Bitmap fingerIcon = BitmapFactory.decodeResource( getResources(), R.drawable.finger );

        mapOverlay.setPoiIcon( fingerIcon );

        /* determine button height */

        buttonHeight = (int)( displayHeightDp/9f );

        // isInMultiWindowMode exists only from API 24, so on older systems the raise is skipped
        // and only the cap of 70 applies.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {

            if( isInMultiWindowMode() ) {

                if( buttonHeight < 48 ) {

                    buttonHeight = 48;
                }
                else
                if( buttonHeight < 58 ) {

                    buttonHeight = 58;
                }
            }
        }

        if( buttonHeight > 70 ) buttonHeight = 70;

        /* calculate button text size */

        buttonTextSize = (int)( buttonHeight / 2.5f );

        if( buttonTextSize < 23 ) buttonTextSize = 23;

        logMessage("button_height  = " + buttonHeight );
        logMessage("button_text_sz  = " + buttonTextSize );

        /* config button */

        leftButton = button1 = this.findViewById( R.id.button1 );

        button1.setContentDescription( "Button 1" );
        button1.setTextSize( TypedValue.COMPLEX_UNIT_DIP, buttonTextSize );
        // The height is in dp and converted to pixels here; the text size is set directly in dip
        // units.
        button1.getLayoutParams().height = dpToPx( buttonHeight );

        button1.setOnClickListener( new MainMenuClickListener( activity, 13 ) );
        // Each button uses click index 13, 14 or 15 and long-click index 0, 1 or 2, so every
        // button keeps its own slot.
        button1.setOnLongClickListener( new LayoutLongClickListener( activity, 0 ) );

        centerButton = button2 = this.findViewById( R.id.button2 );

        button2.setContentDescription( "Button 2" );
        button2.setTextSize( TypedValue.COMPLEX_UNIT_DIP, buttonTextSize );
        button2.getLayoutParams().height = dpToPx( buttonHeight );

        button2.setOnClickListener( new MainMenuClickListener( activity, 14 ) );
        button2.setOnLongClickListener( new LayoutLongClickListener( activity, 1 ) );

        rightButton = button3 = this.findViewById( R.id.button3 );

        button3.setContentDescription( "Button 3" );
        button3.setTextSize( TypedValue.COMPLEX_UNIT_DIP, buttonTextSize );
        button3.getLayoutParams().height = dpToPx( buttonHeight );

        button3.setOnClickListener( new MainMenuClickListener( activity, 15 ) );
        button3.setOnLongClickListener( new LayoutLongClickListener( activity, 2 ) );

        // This first call shows the buttons with the default actions, before the saved actions are
        // read further down.
        updateButtons();

        /* panels of drawer item 9 */

        bottomPanel = findViewById( R.id.bottom_panel );
        extraPanelA = findViewById( R.id.extra_panel_a );
        extraPanelB = findViewById( R.id.extra_panel_b );
        extraPanelC = findViewById( R.id.extra_panel_c );
        extraPanelD = findViewById( R.id.extra_panel_d );
        dialView = findViewById( R.id.dial_view );

        /* config imageviews */

        weatherButton = mainMenu.findViewById( R.id.weather_info );

        // The info icon is recoloured to gray (80, 80, 80) at full alpha before it is shown.
        weatherButton.setImageBitmap( recolorBitmapResource( R.drawable.ic_action_info, 80, 80, 80, 1.0f ) );
        weatherButton.setContentDescription( "Wetter" );
        weatherButton.setOnClickListener( new MainMenuClickListener( activity, 16 ) );

        positionButton = homeButton = mainMenu.findViewById( R.id.set_reset );

        homeButton.setContentDescription( "Home" );
        homeButton.setOnClickListener( new MainMenuClickListener( activity, 17 ) );

        directionButton = searchButton = mainMenu.findViewById( R.id.map_home  );

        searchButton.setContentDescription( "Suche" );
        searchButton.setOnClickListener( new MainMenuClickListener( activity, 18 ) );

        lockButton  = mainMenu.findViewById( R.id.screen_lock );

        lockButton.setContentDescription( "Lock" );
        lockButton.setOnClickListener( new MainMenuClickListener( activity, 19 ) );

        sensorModeButton = modeButton = mainMenu.findViewById( R.id.measure_mode );

        modeButton.setContentDescription( "Modus" );
        modeButton.setOnClickListener( new MainMenuClickListener( activity, 20 ) );

        layersButton = menuButton = mainMenu.findViewById( R.id.configure_menu );

        menuButton.setContentDescription( "Menu" );
        menuButton.setOnClickListener( new MainMenuClickListener( activity, 21 ) );

        /* zoom buttons */

        zoomOutButton = mainMenu.findViewById( R.id.zoom_out );

        zoomOutButton.setContentDescription( "Zoom Out" );
        zoomOutButton.setOnClickListener( new MainMenuClickListener( activity, 22 ) );

        zoomInButton = mainMenu.findViewById( R.id.zoom_in  );

        zoomInButton.setContentDescription( "Zoom In" );
        zoomInButton.setOnClickListener( new MainMenuClickListener( activity, 23 ) );

        // The zoom-fit button is held in two fields at once; it uses click index 24, the last of
        // the 0 to 24 range used in this method.
        trackButton = zoomFitButton = mainMenu.findViewById( R.id.zoom_fit );

        zoomFitButton.setContentDescription( "Zoom Fit" );
        zoomFitButton.setOnClickListener( new MainMenuClickListener( activity, 24 ) );

        /* resume ui */

        resetLayout();

        /* get saved data field configuration */

        logMessage("load layout");

        // Private preferences file read with the same key names that the layout settings are
        // stored under.
        final SharedPreferences prefs = getSharedPreferences( "sTracksPrefsFile", Context.MODE_PRIVATE );

        /* default data group */

        fieldMargin = prefs.getInt( "data_field_margin", 0 );
        fieldRadius = prefs.getInt( "data_field_radius", 0 );
        // The border defaults to defaultDataFieldBorder; margin and radius default to 0.
        fieldBorder = prefs.getInt( "data_field_border", defaultDataFieldBorder );

        /* layout visibility */

        for( int i = 0; i < views.length; i++ ) {

            // A missing key keeps the page's entry from defaultVisible.
            visibleMask[ i ] = prefs.getBoolean( "view_visible_" + i, defaultVisible[ i ] );

            logMessage( formatSafe( "view  %d  visible = %b", i, visibleMask[ i ] ) );

            /* layout data fields */

            if( ! config_reset || previousVersionCode >= 1670 ) {

                layoutTypes[ i ]   = prefs.getInt    ( "data_fields_"  + i, layoutTypes[ i ]  );
                gridColors[ i ][ 0 ] = prefs.getInt    ( "data_bg_clr1_" + i, gridColors[ i ][ 0 ] );
                gridColors[ i ][ 1 ] = prefs.getInt    ( "data_bg_clr2_" + i, gridColors[ i ][ 1 ] );
            }

            /* individual data fields */

            for( int idx = 0; idx < 12; idx++ ) {

                // Keys look like "field-2-5". A missing key returns -1, so only stored codes of 0
                // or more replace the defaults, for 12 fields per page.
                final int value = prefs.getInt( formatSafe("field-%d-%d", i, idx), -1 );

                if( value >= 0 ) fieldCodes[i][idx] = value;
            }
        }

        /* individual button actions */

        if( ! config_reset || previousVersionCode >= 1690 ) {

            for( int i = 0; i < buttonActions.length; i++ ) {

                final int action = prefs.getInt( "button_action_" + i, -1 );

                // Only stored actions from 0 to 16 are accepted; any other value keeps the
                // default.
                if( action >= 0 && action < 17 ) {

                    buttonActions[i] = action;
                }
            }
        }

        // After a config reset from a version below 1793, action slot 10 is set to 12 whatever the
        // stored value was.
        if( config_reset && previousVersionCode < 1793 ) {

            buttonActions[10] = 12;
        }

        /* update layout */

        updateButtons();

        /* setup layout data fields */

        resetTrackData();

        for( int i = 0; i < views.length; i++ ) {

            // Pages whose view is null get no data field layout.
            if( views[ i ] != null ) {

                layoutDataFields( i );
            }
        }

        BUTTONS_EDITABLE = 0;

        updateButtons();

        /* after Layout init, blank data values */

        resetTrackViews();

        /* run init_layout only once */

        layoutReady = true;

        /* make ui visible */

        setupDrawer();
        setupViewPager();
        setupDrawer();
        refreshLayout();

        /* start service */

        if( ! isDataServiceRunning() ) {

            if( currentTrackFile.exists() ) {

                showStatus( "Restart Service" );
            }

            logMessage("startDataService: " + "connect");

            sendServiceCommand( "connect", null, null );
        }

        /* start gps */

        startLocationUpdates();

        /* send crash report ( if exists ) */

        if( ! userName.equals("") && crashReportFile.exists() ) {

            showStatus( "Sending Crash Report");

            TrackClientLogger exec = new TrackClientLogger( this, this, appVersion, 1 ); /* send crash report */

            exec.setHost( primaryHost );
            exec.setPort( 9667 );
            exec.setUser( serverUser );
            exec.setAccount( userName );
            exec.setOption( "no_check" );

            TaskRunner taskRunner = new TaskRunner( this, exec, 1 );
            taskRunner.start();
        }

        /* restart track */

        if( currentTrackFile.exists() ) {

            loadGpsTrack( currentTrackFile, currentCourseFile, true );

            return;
        }

        // Without a current track the course file is stale and is deleted.
        if( currentCourseFile.exists() ) {

            currentCourseFile.delete();
        }

        /* ------------------------------------------------------------------------------- */
        /*                         Intent Handling                                         */

        if( handleIntent( getIntent() ) ) {

            return;
        }

        /* ------------------------------------------------------------------------------- */
        /*                            Background Task                                      */

        BackgroundTask task = new BackgroundTask( 8, this );
        task.start();

        logMessage("");
        // Total start-up time since startTime, logged only on this last path.
        logMessage( formatSafe("ACTIVITY START finished t = %d msec", System.currentTimeMillis() - startTime ) );
        logMessage("");
    }
}
