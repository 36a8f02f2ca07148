/*
 * Abstract base activity that holds the shared state of the tracking screen: view, file,
 * label-text and sensor fields, tables sized for nine display slots, lookup tables for hosts,
 * events, sounds and button mappings, and the current measurement values. A subclass supplies the
 * behaviour through the abstract methods, and it must be an sTracksActivity because the activity
 * field casts this while the object is being built. The concrete methods only read this state: two
 * map a logical view position onto the slots set in visibleMask, and four pick an altitude or
 * ascent source in the same order of barometer, then SRTM, then slot 0. Field initializers run in
 * declaration order before any subclass constructor code, so arrays built from other fields hold
 * those fields' values from that moment.
 */
package com.cyratia.stracks;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyratia.share.bluetooth.BleConnection;
import ble.BleSensor;
import app.ble.scan.SensorScanner;
import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.widgets.DataView;
import com.cyratia.widgets.MyScrollView;
import com.cyratia.widgets.MyViewPager;
import app.dialog.DialogCallback;
import export.TrackExporter;
import dalvofen.FileStore;
import app.map.TileMapView;
import app.elevation.Waypoint;
import stats.AscentTracker;
import strava.StravaCallback;
import track.TrackRecorder;
import ui.ColorTheme;
import ui.DataPage;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public abstract class sTracksRoot extends FragmentActivity
{
    Location currentLocation;
    View loadingIndicator;
    /**
     * Nine rows of twelve ints, the same shape as gridColors and rowHandlers; the row count
     * matches the nine entries of views and visibleMask, and every cell starts at 0.
     */
    int[][] fieldCodes = new int[9][12];

    /**
     * Static, so one value is shared by every instance and stays at 0.0f until something assigns
     * it.
     */
    static float defaultFirstSetting;
    static float defaultSecondSetting;
    Location lastKnownLocation;
    boolean showNorthArrow;
    boolean showSector;
    boolean showTrackPoints;
    boolean showTrack = true;
    boolean showScale;
    boolean touchActive;
    boolean layoutLocked;

    /**
     * hostsPrimary and hostsAll hold the same four entries but are separate arrays; final fixes
     * only the array reference, so code can still overwrite an entry in place.
     */
    public static final String[] hostsPrimary = new String[]
            {
                    "host1.example",
                    "host2.example",
                    "host3.example",
                    "host4.example"
            };
    public static final String[] hostsAll = new String[]
            {
                    "host1.example",
                    "host2.example",
                    "host3.example",
                    "host4.example"
            };
    public static final String[] hostsSecondary = new String[]
            {
                    "host2.example",
                    "host3.example",
                    "host4.example"
            };
    /**
     * Index 0 is the only base URL whose host does not also appear in the host tables; the
     * instance field baseUrl starts from that entry.
     */
    public static final String[] baseUrls = new String[]
            {
                    "http://www.host0.example",
                    "http://host2.example",
                    "http://host3.example",
                    "http://host4.example"
            };
    /**
     * Each entry keeps its "xs:" prefix as written, and the order differs from hostsPrimary, so
     * index i does not name the same host in both tables.
     */
    public static final String[] srtmHosts = new String[]
            {
                    "xs:host5.example",
                    "xs:host4.example",
                    "xs:host2.example",
                    "xs:host3.example"
            };
    /**
     * Ten two-element int pairs whose two entries are equal; colorPalettes refers to these arrays
     * directly, while colorSchemes works on copies of some of them.
     */
    static final int[] bgGradient1 = { -16435888, -16435888 };
    static final int[] bgGradient2 = { -16707029, -16707029 };
    static final int[] bgGradient3 = { -16498624, -16498624 };
    static final int[] bgGradient4 = { -16701657, -16701657 };
    static final int[] bgGradient5 = { -10481616, -10481616 };
    static final int[] bgGradient6 = { -12581088, -12581088 };
    static final int[] bgGradient7 = { -2039584, -2039584 };
    static final int[] bgGradient8 = { -12763834, -12763834 };
    static final int[] bgGradient9 = { -14013904, -14013904 };
    static final int[] bgGradient10 = { -16777216, -16777216 };
    /**
     * Not final, so any code can replace the array or its entries, and the change is seen by every
     * instance; it has 16 entries, the same length as soundCodes and soundLabels.
     */
    static public String[] eventNames = new String[]
    {
            "Heartrate Sensor",
            "Power Sensor",
            "Movement detected",
            "GPS-Signal found",
            "GPS-Signal lost",
            "Timer Start",
            "Timer Stop",
            "New Lap",
            "Heartrate Limit",
            "Distance Notification",
            "Ascent Notification",
            "Ascent Limit 1",
            "Ascent Limit 2",
            "Ascent Limit 3",
            "Course Found",
            "Course Lost"
    };
    /** The languages setLanguage takes, and their names in English, at the same index. */
    static public final String[] languages = { "English", "Deutsch" };
    static public final String[] languageNames = { "English", "German" };
    /** The values the settings dialog offers for unitSystem, mapType and mapStyle, by radio button. */
    static public final int[] unitSystems = { 0, 1 };
    static public final String[] mapTypes = { "map", "satellite", "terrain" };
    static public final String[] mapStyles = { "standard", "dark", "light" };
    /**
     * Feature switches. fullVersion and cb are the full-version (purchase) gates: they stay false
     * in the app; nothing here sets them to the paid state.
     */
    static public boolean fullVersion = false;
    static public boolean cb = false;
    /**
     * Like fullVersion and cb, these switches are static: one value per process, shared by all
     * instances and kept when the activity object is recreated in the same process; only
     * notifyChanges starts true.
     */
    static public boolean featureEnabled = false;
    static public boolean advancedEnabled = false;
    static public boolean updateEnabled = false;
    static public boolean developerMode = false;
    static public boolean extraFeatures = false;
    static public boolean defaultsEnabled = false;
    static public boolean interactionTimeoutEnabled = false;
    static public boolean notifyChanges = true;
    /**
     * Read once, when the class is initialized, from the API level of the device running the app;
     * the field is not final, so code can overwrite it afterwards.
     */
    static public int versionLevel = Build.VERSION.SDK_INT;
    static public boolean debugMode = false;
    static public boolean trackingEnabled = false;
    static public boolean sensorsEnabled = false;

    String firstGroupLabel;
    String secondGroupLabel;
    String thirdGroupLabel;
    String fourthGroupLabel;
    String fifthGroupLabel;
    String sixthGroupLabel;
    String seventhGroupLabel;
    String eighthGroupLabel;
    String ninthGroupLabel;
    String fieldMenuTitle;
    String loggedInText;
    String notLoggedInText;
    String loginText;
    String logoutText;
    boolean showWaypoints;
    String startText;
    String languageText;
    /**
     * The cast runs as part of construction, so creating any subclass that is not an
     * sTracksActivity fails with a ClassCastException; getTracksActivity hands back this same
     * object.
     */
    sTracksActivity activity = (sTracksActivity) this;
    TextView heartTitleView;
    File exportFile;
    Location lastLocation;
    String stopText;
    String unitsText;
    Handler handler;
    LineChartView heartChart;
    File sourceFile;
    Location targetLocation;
    String pauseText;
    String metricText;
    TextView powerTitleView;
    File backupFile;
    Location startLocation;
    String resumeText;
    String imperialText;
    LocationManager locationManager;
    LineChartView powerChart;
    File logFile;
    Location previousLocation;
    String lapText;
    String profileText;
    BroadcastReceiver batteryReceiver;
    TextView cadenceTitleView;
    File tileFile;
    Location bestLocation;
    String sensorPrefix;
    String weightText;
    LineChartView cadenceChart;
    File gpxFile;
    Location pendingLocation;
    String resetText;
    String heightText;
    TextView speedTitleView;
    File kmlFile;
    String saveText;
    String ageText;
    LineChartView speedChart;
    BufferedWriter logWriter;
    String titleText;
    String deleteText;
    String genderText;
    LineChartView altitudeChart;
    TrackExporter trackExporter;
    BleSensor bleSensor;
    String subtitleText;
    String cancelText;
    String maleText;
    TextView headerView;
    FileStore fileStore;
    SensorScanner sensorScanner;
    String headerText;
    String okText;
    String femaleText;
    MyScrollView scrollView;
    String footerText;
    String yesText;
    String speedSensorName;
    String menuText;
    String noText;
    String cadenceSensorName;
    double maxTemp;
    String optionsText;
    String heartSensorName;
    String bikeText;
    MapView mapView;
    int lapCount;
    double minTemp;
    String preferencesText;
    String settingsText;
    String runText;
    TextView speedLabelView;
    float gestureScale;
    String displayText;
    String helpText;
    String walkText;
    TextView signalView;
    int tapMax;
    String layoutText;
    String aboutText;
    String hikeText;
    LinearLayout menuLayout;
    ImageView statusIcon;
    float touchScale;
    double totalTime;
    String themeText;
    String exitText;
    String skiText;
    Button leftButton;
    MyViewPager pager;
    int hrZone;
    double totalDistance;
    String colorText;
    String shareText;
    String swimText;
    Button centerButton;
    String routeTitle;
    float baseScale;
    String fontText;
    String exportText;
    String otherText;
    SensorManager sensorManager;
    Button rightButton;
    LinearLayout sensorLayout;
    TextView batteryView;
    String sizeText;
    String importText;
    String indoorText;
    Sensor pressureSensor;
    ImageView settingsIcon;
    LayoutPagerAdapter pagerAdapter;
    TextView tempView;
    int cadenceZone;
    String soundText;
    String uploadText;
    String outdoorText;
    ImageView sensorIcon;
    View contentView;
    TextView ascentView;
    String voiceText;
    String tempSensorName;
    String warningText;
    ProgressBar progressBar;
    DataPage mainPage;
    Button okButton;
    int rpmCount;
    String vibrationText;
    String downloadText;
    String errorText;
    Sensor compassSensor;
    TextView statusView;
    DataPage mapPage;
    Button cancelButton;
    String bookmarkTitle;
    int gpsSatCount;
    String notificationText;
    String gpsSensorName;
    String infoText;
    PowerManager.WakeLock wakeLock;
    View screenBlockedView;
    DialogCallback popupDialog;
    int sampleCount;
    String feedbackText;
    String updateText;
    String noticeText;
    BluetoothAdapter bluetoothAdapter;
    float dpScale;
    int satelliteCount;
    double avgAltitude;
    String distanceText;
    String loadingText;
    String minimumText;
    LayoutInflater inflater;
    String storagePath;
    int signalStrength;
    double lastAltitude;
    String durationText;
    String savingText;
    String zoneText;
    String storageName;
    String deviceType;
    boolean autoLap;
    long touchStart;
    /**
     * Each instance has its own tracker; getAscentUp, getAscentDown and getAscentDistance read its
     * slots 0, 1 and 2.
     */
    AscentTracker ascentTracker = new AscentTracker();
    String speedText;
    String connectingText;
    String intervalText;
    LinearLayout chartLayout;
    String deviceVersion;
    boolean useCompass;
    long touchEnd;
    double totalAltitude;
    String avgSpeedText;
    String connectedText;
    String goalText;
    View footerView;
    long lastTapTime;
    double sumSpeed;
    String maxSpeedText;
    String disconnectedText;
    String targetText;
    Button startButton;
    View rootView;
    long gpsStart;
    double lastSpeed;
    String altitudeText;
    String searchingText;
    String progressText;
    Button pauseButton;
    LinearLayout infoLayout;
    File csvFile;
    long gpsEnd;
    double previousSpeed;
    String ascentText;
    String foundText;
    String remainingText;
    Button resetButton;
    File dataFile;
    String layoutName;
    boolean gpsFixed;
    long lastFixTime;
    double avgPressure;
    String descentText;
    String lostText;
    String elapsedText;
    ImageButton mapButton;
    ImageView heartIcon;
    String layoutTitle;
    String mapSource;
    String gradeText;
    String signalText;
    String estimatedText;
    ImageButton chartButton;
    ImageView powerIcon;
    File eventFile;
    String mapName;
    String heartrateText;
    String waitingText;
    String arrivalText;
    ImageButton lockButton;
    ImageView cadenceIcon;
    File tempFile;
    int viewMode;
    String cadenceText;
    String readyText;
    String departureText;
    ImageButton shareButton;
    ImageView gpsIcon;
    File cacheFile;
    int tapCount;
    long recordingStart;
    String powerText;
    String recordingText;
    String waypointText;
    ImageButton menuButton;
    ImageView batteryIcon;
    File routeFile;
    float smoothingFactor;
    double avgGrade;
    String temperatureText;
    String powerSensorName;
    String markerText;
    ImageButton modeButton;
    TextView timerView;
    File raceFile;
    long lapStartTime;
    double maxDistance;
    String caloriesText;
    String pausedText;
    String photoText;
    ImageButton helpButton;
    ProgressBar loadingBar;
    File gpsFile;
    TrackRecorder trackRecorder;
    long lapEndTime;
    double minAltitude;
    String paceText;
    String stoppedText;
    String noteText;
    ImageButton zoomInButton;
    RelativeLayout overlayLayout;
    File mapFile;
    int touchEndIndex;
    double maxAltitude;
    String timeText;
    String finishedText;
    ImageButton zoomOutButton;
    LinearLayout hrLayout;
    File rawFile;
    double avgHr;
    String dateText;
    String summaryText;
    ImageButton backButton;
    LinearLayout pwrLayout;
    File photoFile;
    String courseText;
    String statisticsText;
    int menuIndex;
    LinearLayout cadLayout;
    File configFile;
    BleConnection bleConnection;
    String routeText;
    String historyText;
    LinearLayout bottomLayout;
    File logDir;
    String trackText;
    String calendarText;
    boolean menuVisible;
    LinearLayout buttonRow;
    File backupDir;
    String mapText;
    String weekText;
    File cacheDirectory;
    String satelliteText;
    String monthText;
    BarChartView satChart;
    File tracksDir;
    String accuracyText;
    String yearText;
    BarChartView signalChart;
    File exportDir;
    String batteryText;
    String totalText;
    TextView distanceView;
    File gpxDir;
    String compassText;
    String averageText;
    TextView speedView;
    File mapDir;
    String bearingText;
    String maximumText;
    TextView durationView;
    SensorEventListener sensorListener;

    /**
     * The starting hosts are index 0 of their tables; note that secondaryHost is taken from
     * hostsAll and tertiaryHost from hostsSecondary.
     */
    String primaryHost = hostsPrimary[0];
    String baseUrl = baseUrls[0];
    String srtmHost = srtmHosts[0];
    String secondaryHost = hostsAll[0];
    String tertiaryHost = hostsSecondary[0];
    int updateInterval = 10000;
    boolean busy = false;
    int counter = 0;
    boolean finished = false;
    String sessionName = "";
    String ellipsis = "...";
    long lastUpdate = 0;
    long timeout = 10000;
    /**
     * Seventy-five slots, all null until filled; any reader must allow for null entries.
     */
    String[] messages = new String[75];
    int[][] gridColors = new int[9][12];
    /**
     * The handler grid starts with every cell null.
     */
    RowTouchHandler[][] rowHandlers = new RowTouchHandler[9][12];
    /**
     * Nine ids, the same count as views.
     */
    int[] buttonIds = new int[] { 2, 3, 4, 5, 9, 11, 12, 13, 16 };
    String[] buttonNames = new String[17];
    /**
     * Eleven labels paired by index with the eleven entries of buttonCodes: "Title (click)" at
     * index 6 maps to 16, "Title (long)" at 7 maps to 9, and "Page (double)" at 10 maps to 12;
     * code 16 appears four times, so duplicate codes are allowed.
     */
    String[] buttonLabels = new String[] { "Left (short)", "Middle (short)", "Right (short)", "Left (long)", "Middle (long)", "Right (long)", "Title (click)", "Title (long)", "Volume +", "Volume -", "Page (double)" };
    int[] buttonCodes = new int[] { 1, 2, 0, 5, 10, 13, 16, 9, 16, 16, 12 };
    /**
     * A separate copy, so writing to buttonActions leaves buttonCodes at its initial values.
     */
    int[] buttonActions = buttonCodes.clone();
    String currentUser = "";
    String currentDevice = "";
    String currentTrack = "";
    String defaultLanguage = "English";
    String language = "English";
    int zoomLevelMode = 2;
    public int displayMode = 2;
    int pageCount = 2;
    public int fieldCount = 2;
    boolean autoScroll = true;
    int speedRange = 0;
    long startTime = 0;
    String statusText = "";

    /**
     * bufferSize holds the same number as the length of the sample arrays below, but those arrays
     * are sized by the literal 64, so changing bufferSize alone does not resize them.
     */
    int bufferSize = 64;
    int bufferPos = 0;

    int chartPoints = 16;
    int chartIndex = 0;
    int chartMax = 50;

    /**
     * Eight parallel arrays of 64 entries each, so one index addresses the same sample in all of
     * them; the boolean arrays start false and the numeric ones start at zero.
     */
    float[] sampleValues = new float[64];
    float[] sampleTimes = new float[64];
    float[] sampleAlt = new float[64];
    int[] sampleCounts = new int[64];
    int[] sampleTypes = new int[64];
    boolean[] sampleValid = new boolean[64];
    boolean[] sampleFlags = new boolean[64];
    boolean[] sampleFilled = new boolean[64];

    /**
     * Three components each, all starting at zero.
     */
    float[] accelValues = new float[3];
    float[] gyroValues = new float[3];

    int rowCount = 10;

    long lastSensorTime = 0;
    long lastGpsTime = 0;
    int retryCount = 0;
    boolean locked = false;

    /**
     * Nine view slots; countVisibleViews and findVisibleIndex walk this length while reading
     * visibleMask, so the two arrays must keep the same length.
     */
    View[] views = new View[9];
    /**
     * Built once, while the instance is being created, from whatever sensorPrefix and the name
     * fields hold at that moment; assigning those fields later does not change the strings stored
     * here.
     */
    String[] sensorNames = {
            sensorPrefix + " 1",
            sensorPrefix + " 2",
            sensorPrefix + " 3",
            heartSensorName,
            powerSensorName,
            cadenceSensorName,
            tempSensorName,
            gpsSensorName,
            speedSensorName
    };

    /**
     * Five of the nine slots start visible: indices 0, 1, 3, 4 and 5.
     */
    boolean[] defaultVisible =
            {
                    true, true, false,
                    true, true, true,
                    false, false, false
            };
    boolean[] enabledFlags =
            {
                    true, true, true,
                    true, true, true,
                    true, true, true
            };

    /**
     * Nine entries read as 8, 8, 9, 0, 2, 2, 2, 2, 2, one per slot.
     */
    int[] defaultIndexes =
            {
                    0x8, 0x8, 0x9,
                    0x0, 0x2, 0x2,
                    0x2, 0x2, 0x2
            };

    /**
     * Ten rows that are the static arrays themselves, so writing a color into a row changes the
     * shared static array for every instance.
     */
    int[][] colorPalettes =
            {
                    bgGradient1,
                    bgGradient2,
                    bgGradient3,
                    bgGradient4,
                    bgGradient5,
                    bgGradient6,
                    bgGradient7,
                    bgGradient8,
                    bgGradient9,
                    bgGradient10
            };
    /**
     * Each row is a clone, so edits here leave the static arrays alone; rows 2, 3, 6, 7 and 8 are
     * separate copies of the same pair.
     */
    int[][] colorSchemes = { bgGradient1.clone(), bgGradient3.clone(), bgGradient8.clone(), bgGradient8.clone(), bgGradient9.clone(), bgGradient9.clone(), bgGradient8.clone(), bgGradient8.clone(), bgGradient8.clone() };
    /**
     * clone copies only the outer array: replacing a whole row in colorSchemes leaves
     * colorDefaults as it was, but writing an element inside a row changes both, because the rows
     * are shared.
     */
    int[][] colorDefaults = colorSchemes.clone();

    /**
     * Each of these lists separates its entries with '@', and its last entry is the literal text
     * "null"; the matching label fields start empty.
     */
    String activityTypes = "Road@MTB@Spinning@null";
    String activityLabel = "";
    String locationTypes = "Home@null";
    String locationLabel = "";
    String goalTypes = "Marathon@Training@null";
    String goalLabel = "";

    /**
     * Starts all false, so until something sets an entry countVisibleViews returns 0 and
     * findVisibleIndex cannot be used.
     */
    boolean[] visibleMask = new boolean[9];
    int[] visibleOrder = new int[9];

    int pageStep = 1;
    int pageStart = 0;
    int pageEnd = 0;
    int pageDir = 1;

    LinearLayout[] pageLayouts = new LinearLayout[9];
    int[] pageSizes = new int[9];

    boolean sensorPaused = false;
    boolean sensorReady = false;

    Typeface monoFont = Typeface.MONOSPACE;
    boolean dimmed = false;

    /**
     * A start value of -1 lies outside every index of the nine slot arrays.
     */
    int selectedSensor = -1;
    boolean trackingActive = false;

    int markerCount = 0;
    int markerIndex = 0;

    String appName = "sTracks";
    String appSuffix = "";

    File selectedFile = null;
    File lastTrackFile = null;

    String trackSource = "";
    String trackTitle = "";
    String trackNotes = "";
    String trackExtras = "";

    StravaCallback stravaCallback = null;
    String stravaToken = "";
    String stravaUser = "";
    long stravaExpiry = 0;
    String stravaMessage = "";
    long stravaLastSync = 0;

    float gaugeMax = 180;
    float gaugeMin = 70;

    /**
     * hrThreshold sits below hrMax; gaugeMin and gaugeMax above span 70 to 180.
     */
    int hrMax = 180;
    int hrThreshold = 160;

    String sessionTitle = "";
    boolean useMetric = false;

    long intervalStart = 0;
    long intervalEnd = 0;
    int intervalCount = 0;

    float speedScale = 25;

    boolean showGrid = false;
    float zoomFactor = 1;

    float zoomBase = 1;
    float dialWidth = 50;

    float dialHeight = 50;
    long tileMaxAge = 10000;
    long tileRefresh = 10000;

    float lineWidth = 5;
    float trackWidth = 5;

    float markerScale = 1;
    float iconScale = 1;

    float dotSize = 3;
    float dotRadius = 3;
    int maxLength = 1000;
    int minLength = 1000;

    int offsetX = 0;
    /**
     * The same -9999 marker is used by currentAltitude, elevations, referenceAltitude and the
     * split fields below.
     */
    double noDataValue = -9999;
    boolean elevationEnabled = true;
    boolean elevationPending = false;
    int chartStep = 1;
    int chartOffset = 0;

    String courseName = null;
    String courseFile = null;
    String courseUrl = null;
    String courseStatus = null;
    String routeName = "";
    String routeDescription = "";
    String routeNotes = "";
    int selectedCourse = -1;
    String bookmarkName = "";
    String bookmarkUrl = "";
    String bookmarkNotes = "";
    int selectedBookmark = -1;
    String deviceName = "";
    String deviceAddress = "";
    int selectedDevice = -1;
    String deviceFilter = "";
    String deviceStatus = "";
    int selectedLayout = -1;

    ArrayList layoutNames = new ArrayList();
    ArrayList layoutIds = new ArrayList();
    ArrayList deviceList = new ArrayList();
    ArrayList deviceAddresses = new ArrayList();

    String lapName = "";
    String lapUnit = "";
    String lapDescription = "";
    String lapSummary = "";
    boolean lapAutoStart = true;
    int lapLimit = 0;

    String labelName = "";
    String labelText = "";
    String labelUrl = "";
    String labelNotes = "";
    boolean labelVisible = true;
    int labelIndex = 0;

    String ttsText = "";
    String ttsLang = "";
    String ttsVoice = "";
    boolean ttsEnabled = true;
    int ttsVolume = 0;

    String soundName = "";
    String soundPath = "";
    String soundLabel = "";
    boolean soundEnabled = true;
    int soundVolume = 0;

    String alarmName = "";
    String alarmText = "";
    String alarmNotes = "";
    boolean alarmEnabled = true;
    int alarmIndex = 0;
    int alarmMax = 100;
    int alarmMin = 100;
    int alarmStep = 10;
    int alarmLimit = 10;

    int[] alarmLevels = new int[] { 1000, 1500, 2000 };
    /**
     * A separate copy, so changes to alarmThresholds leave alarmLevels at 1000, 1500 and 2000.
     */
    int[] alarmThresholds = alarmLevels.clone();

    /**
     * Sixteen codes paired by index with the sixteen soundLabels entries, e.g. "tts" at index 10
     * pairs with "Sprachausgabe"; the Copy arrays hold their own references, so replacing an entry
     * in one array does not affect the other.
     */
    String[] soundCodes = new String[] { "ecg", "theetone", "beep", "silent", "silent", "silent", "silent", "silent", "ecg", "silent", "tts", "cowbell", "hawkcall", "jodel", "tts", "tts" };
    String[] soundLabels = new String[] { "ECG", "Theetone", "Beep", "Lautlos", "Lautlos", "Lautlos", "Lautlos", "Lautlos", "ECG", "Lautlos", "Sprachausgabe", "Kuhglocken", "Adlerschrei", "Jodeln", "Sprachausgabe", "Sprachausgabe" };
    String[] soundCodesCopy = soundCodes.clone();
    String[] soundLabelsCopy = soundLabels.clone();

    int volumeLevel = 70;
    int volumeDefault = 70;

    boolean autoPause = false;
    boolean vibrate = false;
    boolean keepScreenOn = true;
    boolean showCompass = false;

    int gridStep = 0;
    int mapZoomLevel = 17;

    boolean showLegend = false;
    boolean showTitle = false;
    boolean showTimer = false;
    boolean showDistance = false;
    boolean showSpeed = false;
    String mapStyle = "OSM Road";
    String mapStyleName = "OSM Road";

    /**
     * Opaque red; secondaryColor copies the int value, so a later change to primaryColor does not
     * carry over.
     */
    int primaryColor = Color.argb(0xFF, 0xFF, 0, 0);
    int secondaryColor = primaryColor;

    int sensorIndex = 7;
    int sensorCount = 7;

    /**
     * Alpha 0x55 is 85 of 255, about one third opaque, over pure blue.
     */
    int overlayAlphaColor = Color.argb(0x55, 0, 0, 0xFF);
    int overlayColor = overlayAlphaColor;

    int rowStart = 8;
    int rowEnd = 8;
    int colStart = 9;
    int colEnd = 9;

    int mapZoom = 0;
    int mapZoomOffset = 0;
    boolean mapLocked = false;
    boolean mapDirty = false;

    int markerLimit = 0;
    int gridSize = 32;

    int gpsTimeout = 60;
    int gpsInterval = 10;
    int gpsCount = 0;

    double currentAltitude = -9999;
    /**
     * Four altitude slots, all -9999 at the start; getAltitudeValue reads slot 2 for the
     * barometer, slot 1 for SRTM and slot 0 otherwise.
     */
    double[] elevations = new double[] { -9999, -9999, -9999, -9999 };
    double referenceAltitude = -9999;
    /**
     * A start value of -100 for each orientation angle.
     */
    float pitchValue = -100;
    float rollValue = -100;
    float yawValue = -100;
    int touchSlop = 0;
    int touchCount = 0;
    int touchIndex = 0;
    int maxRpm = 120;
    int rpmTotal = 0;
    int rpmIndex = 0;
    float cadenceValue = 0;
    float powerValue = 0;
    float speedValue = 0;
    float distanceValue = 0;
    float ascentValue = 0;
    float descentValue = 0;
    float gradeValue = 0;
    float tempValue = 0;
    float pressureValue = 0;
    float humidityValue = 0;
    int eventCount = 0;
    int eventIndex = 0;
    double avgSpeed = 0;
    float avgPower = 0;
    double lapTime = 0;
    double lapDistance = 0;
    double totalAscent = 0;
    double totalDescent = 0;
    double totalEnergy = 0;
    double maxSpeed = 0;
    float minValue = 0;
    float maxValue = 0;
    String errorMessage = null;
    double maxPower = 0;
    double maxHr = 0;
    long lastEventTime = 0;
    /**
     * The split values start at the -9999 marker, not zero, so that they can be told apart from a
     * real zero.
     */
    double splitTime = -9999;
    double splitDistance = -9999;
    double splitAscent = -9999;
    double splitSpeed = -9999;
    double splitPower = -9999;
    double splitHr = -9999;
    double splitCadence = -9999;
    boolean useSrtm = true;
    boolean useBarometer = true;
    int sensorRetries = 0;
    int sensorErrors = 0;
    double calibrationOffset = 0;
    double calibrationScale = 0;
    float calibrationValue = 0;
    DataView primaryDataView = null;

    /**
     * A text strip of eleven-character runs split by '|', with the direction letters from N round
     * to N again one run apart and a final "xxxxx" run.
     */
    String directionChars = "-----|-----N-----|-----NO----|-----O-----|-----SO----|-----S-----|-----SW----|-----W-----|-----NW----|-----N-----|-----xxxxx";

    /**
     * A fixed array of 256 entries; waypointCount tracks how many are in use, and nothing here
     * grows the array.
     */
    Waypoint[] waypoints = new Waypoint[256];
    int waypointCount = 0;
    ImageView compassView = null;
    ColorTheme colorTheme = null;

    public sTracksRoot()
    {
        // loads the theme's default colors
        int[] themeColors = ColorTheme.DEFAULT_COLORS;
        new Random(1234567L);
    }

    /**
     * Counts the set entries of visibleMask over views.length slots; with the start values this is
     * 0.
     */
    public final int countVisibleViews() {
        int count = 0;
        for (int i = 0; i < views.length; i++) {
            if (visibleMask[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps a logical position onto the slot number of the n-th visible view, wrapping around. With
     * slots 1, 3 and 4 visible, index 4 gives remaining 1, slot 1 uses it up to 0, and slot 3 is
     * returned.
     */
    public final int findVisibleIndex(int index) {
        // If no view is visible the count is 0 and this line throws ArithmeticException, so at
        // least one mask entry must be set first.
        int remaining = index % countVisibleViews();
        int result = 0;
        for (int i = 0; i < views.length; i++) {
            if (!visibleMask[i]) {
                continue;
            }
            if (remaining == 0) {
                return i;
            }
            remaining--;
        }
        // Reached only when remaining is negative, which happens for a negative index because
        // Java's % keeps the sign; slot 0 is then returned whether or not it is visible.
        return result;
    }

    /**
     * Source precedence, shared with getAscentDown and getAscentDistance: slot 2 when a pressure
     * sensor exists and useBarometer is set, otherwise slot 1 when useSrtm is set,
     * otherwise slot 0. These four getters must change together to stay consistent.
     */
    public final double getAscentUp() {
        if (pressureSensor != null && useBarometer) {
            return ascentTracker.getAscent(2);
        }
        if (useSrtm) {
            return ascentTracker.getAscent(1);
        }
        return ascentTracker.getAscent(0);
    }

    public final double getAscentDown() {
        if (pressureSensor != null && useBarometer) {
            return ascentTracker.getDescent(2);
        }
        if (useSrtm) {
            return ascentTracker.getDescent(1);
        }
        return ascentTracker.getDescent(0);
    }

    /**
     * Unlike the ascent getters, slot 1 is used only when it holds a value; slot 2 is returned
     * whenever the barometer branch is taken, even while it still holds -9999.
     */
    public final double getAltitudeValue() {
        if (pressureSensor != null && useBarometer) {
            return elevations[2];
        }
        // -9999 marks a missing value
        if (useSrtm && elevations[1] != -9999.0) {
            return elevations[1];
        }
        return elevations[0];
    }

    public final double getAscentDistance() {
        if (pressureSensor != null && useBarometer) {
            return ascentTracker.getDistance(2);
        }
        if (useSrtm) {
            return ascentTracker.getDistance(1);
        }
        return ascentTracker.getDistance(0);
    }

    /**
     * Formats with Locale.US so that decimals always use a point, whatever the device locale:
     * formatSafe("%.1f", 3.14159) gives "3.1".
     */
    final String formatSafe( String format, Object... args )
    {
        String text = "";
        try
        {
            text = String.format( Locale.US, format, args );
        }
        catch( Exception e )
        {
            // A bad pattern or mismatched argument is passed to showError as the exception text,
            // and the caller gets "" back instead of an exception.
            showError( e.toString() );
        }
        return text;
    }

    /**
     * Takes seconds, not milliseconds: a timestamp of 90 becomes 90000 ms before formatting.
     */
    static String formatTimestamp( long timestamp )
    {
        // Zero and negative values mean no time and give an empty string.
        if( timestamp <= 0 ) return "";
        // A new formatter each call uses the device's default locale and time zone, so the same
        // timestamp can print differently on different devices.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(timestamp*1000L));
    }

    public final String getLanguage() {
        return language;
    }

    public final int getLapCount() { return lapCount; }

    public final String getSessionTitle() { return sessionTitle; }

    public final File getExportDir() { return exportDir; }

    abstract public void setLanguage( String language );

    abstract void setupDrawer();

    abstract void setupViewPager();

    abstract void logMessage( String text );

    abstract void resumeRecording();

    abstract void resetLayout();

    abstract void resetLayoutColors();

    abstract void selectPage( int page );

    abstract void saveLayout();

    abstract void updateFieldColors( int row, int col );

    abstract void setSensorMode( int layout );

    abstract void setMenuMode( boolean enabled );

    abstract void pauseRecording();

    abstract void refreshState();

    abstract public void updateTitle( String title );

    abstract void showPager();

    abstract void setLayoutBottomMargin( LinearLayout layout, int margin );

    abstract void configureWindow();

    abstract void setTextWeightOne( TextView view );

    abstract void setViewLeftMargin( View view, int margin );

    /**
     * The margins come in right, bottom, top, left order, so callers must pass them in that order.
     */
    abstract void setSeekBarMargins( SeekBar view, int right, int bottom, int top, int left );

    abstract void setButtonRightMargin( ImageButton view );

    abstract void setViewTopMargin( View view, int margin );

    abstract void onLayoutReady();

    abstract void updateLapButton();

    abstract void updateStopButton();

    abstract void setMapType( String type );

    abstract public void showStatus( String text );

    abstract void showInfo( String text );

    abstract void onTimerTick( long time );

    abstract void loadGpsTrack( File gpsFile, File trkFile, boolean showCurves );

    abstract void hideMessageBanner();

    abstract void showToast( long duration, String text, String error );

    abstract void unlockPager();

    abstract void lockPager();

    abstract void setDefaultFields( int page );

    abstract void vibrate();

    abstract void showRadioDialog();

    abstract void showWebUrlDialog();

    abstract void showAppearanceDialog();

    abstract void showFilterDialog();

    abstract void showAccountDialog( String who );

    abstract void clearExtraFields();

    /** The activity as the context TrackOverlay takes its display metrics from. */
    public final Context getContext() { return this; }

    abstract int getScreenWidth();

    /** The folder of the SRTM3 elevation tiles. */
    abstract File getHgtFolder();

    /** The SRTM3 tile picked on the map in offline mode, as "N47E011"; "" for none. */
    abstract String getSelectedHgtTile();

    /**
     * formatSafe calls this on the same thread with the exception's text whenever a format fails.
     */
    abstract void showError( String text );

    abstract void updateButtons();

    abstract void onButtonClicked( int button );

    abstract void refreshLayout();

    abstract void startSensors();

    abstract void stopSensors();

    abstract void startLocationUpdates();

    abstract void stopLocationUpdates();

    abstract void onUpdate();

    abstract Drawable getIconDrawable( int resId );

    /**
     * Returns the field cast during construction, which is this same object typed as the subclass.
     */
    public final sTracksActivity getTracksActivity() {
        return activity;
    }

}
