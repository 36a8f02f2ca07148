package com.cyratia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import stats.AscentTracker;
import com.cyratia.share.bluetooth.BleConnection;
import com.cyratia.share1.ant.AntSensorHub;
import com.cyratia.share1.ant.RateStatistics;
import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksRoot;
import app.PackageVersionCompat;
import app.elevation.SrtmTileReader;
import app.elevation.Waypoint;
import assets.SoundFileCache;
import notification.BigTextStyle;
import notification.NotificationBuilder;
import notification.NotificationHelper;
import notification.NotificationStyle;
import app.util.BitmapTinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Owns all tracking state as package-private fields; the listeners, receivers, timers and tasks
 * built in onCreate get DataService.this and read or update those fields directly, with only a few
 * synchronized blocks around logging and config. The MissingPermission suppression covers location
 * calls that run whatever hasLocationPermission says.
 */
@SuppressLint("MissingPermission")
public class DataService extends Service {

	/**
	 * Per-channel ascent factors copied from AscentTracker.ascentFactors in the static block
	 * (index 0 GPS, 1 SRTM3, 2 barometer); in this class they are only printed next to the ascents
	 * in the finish summary.
	 */
	static final float GPS_ASCENT_FACTOR;
	static final float SRTM3_ASCENT_FACTOR;
	static final float BARO_ASCENT_FACTOR;

	/**
	 * Sixteen sound settings filled by readConfig, indexed by event number for playSoundEvent (3/4
	 * GPS found/lost, 5/6 break end/start, 7 lap, 8 heart-rate warning) and read directly at 9
	 * distance, 10 ascent, 14 course found and 15 course lost. Each value is "silent", "tts", a
	 * built-in asset name, "default" or a URI string.
	 */
	String[] soundUris;
	AltitudeHistory altitudeHistory;
	SoundFileCache soundFileCache;
	/**
	 * Metres accumulated between accepted track points since begin, or rebuilt by the replay in
	 * onCreate.
	 */
	float totalDistance;
	float appVersion;
	/**
	 * Last point that counted as movement; null right after begin or restart, so updateTrackpoint
	 * takes the next fix as reference instead of measuring distance from it.
	 */
	Location lastTrackLocation;
	/**
	 * Position and time of the last live-tracking upload; recordPoint only sends again once 30 m
	 * or 5 s have passed relative to these.
	 */
	Location lastSentLocation;
	long lastSentTime;
	float lastSampleValue;
	String language;
	AntSensorHub ANT;
	RateStatistics hrvCalculator;
	int lapCount;
	long lapStartTime;
	double lapStartDistance;
	NotificationBuilder notificationBuilder;
	NotificationHelper notificationHelper;
	AudioManager audioManager;
	MediaPlayer mediaPlayer;
	PowerManager.WakeLock wakeLock;
	/**
	 * Open writer for the live file. Being non-null is how the code tells recording from stopped:
	 * broadcastState reports "stopped" and updateTrackpoint skips writing while it is null.
	 */
	FileWriter trackWriter;
	FileWriter serviceLogWriter;
	FileWriter bluetoothLogWriter;
	LocationManager locationManager;
	LocationListener locationListener;
	OnNmeaMessageListener nmeaListener;
	GpsStatus.NmeaListener legacyNmeaListener;
	/**
	 * Fix that updateTrackpoint processes; replaced by the location listener or by
	 * setIndoorDistance, and set to null by the start command so processing pauses until the next
	 * fix.
	 */
	Location currentLocation;
	long currentTime;
	/**
	 * currentTime is the wall-clock time of the latest updateTrackpoint call; stopTime is the
	 * currentTime at which stop was issued, and while stopped updateTrackpoint moves it forward
	 * and adds each step to breakTime.
	 */
	long stopTime;
	BroadcastReceiver batteryReceiver;
	Location lastKnownLocation;
	BroadcastReceiver connectivityReceiver;
	SharedPreferences preferences;
	int trimLevel = 0;
	String textGnssAvailable = "GNSS signal available.";
	String textWaitingGnss = "Waiting for GNSS signal.";
	String textLocationDisabled = "Location is disabled.\nPlease activate it.";
	String serverHost = sTracksRoot.hostsPrimary[0];
	int serverPort = 8888;
	CountDownTimer tickTimer = null;
	/**
	 * Cleared while the live file is replayed (restart in onCreate, recalibration in
	 * calibrateBaro) and set back to true afterwards.
	 */
	boolean restoring = true;
	int soundPlaybackCount = 0;
	int soundStream = 0;
	int originalVolume = 0;
	TextToSpeech tts = null;
	long gpsInterval = 1000L;
	float speed = 0.0F;
	float bearing = 0.0F;
	/**
	 * Break bookkeeping in milliseconds: breakTime sums finished breaks, currentBreak is the time
	 * since the last point that counted as movement, and a currentBreak at or above breakLimit is
	 * subtracted from elapsed time and added to break totals.
	 */
	long breakTime = 0L;
	long currentBreak = 0L;
	long breakLimit = 10000L;
	/**
	 * Length in seconds of the heart-rate interval window kept by updateHrv; ant_reset_hrv can
	 * change it.
	 */
	int hrvWindow = 120;
	int heartRate = 0;
	/**
	 * Heart-rate variability results; -1 means no value yet, and updateTrackpoint only adds extras
	 * for values above zero.
	 */
	int hrvValue = -1;
	int artefacts = -1;
	float heartRateRecovery = -1.0F;
	float sdnn = -1.0F;
	float rmssd = -1.0F;
	float pnn50 = -1.0F;
	int power = 0;
	int powerBalance = -1;
	int crankCount = 0;
	int wheelCount = 0;
	long lastCrankTime = -1L;
	long lastWheelTime = 0L;
	int powerEventCount = 0;
	// Bluetooth power and cadence counters; -1 marks "no packet since connecting".
	int crankRevStart = -1;
	int crankRevCount = 0;
	int crankRevTime = 0;
	long wheelRevStart = -1L;
	long wheelRevCount = 0L;
	int wheelRevTime = 0;
	int lastTorqueCount = -1;
	int antBatteryStatus = -1;
	float torque = 0.0F;
	float wheelSpeed = 0.0F;
	float cadence = 0.0F;
	float wheelDistance = 0.0F;
	float temperature = 0.0F;
	int antDeviceNumber = -1;
	int antRestartCount = 0;
	String hrateAddress = "";
	boolean hrateAutoConnect = true;
	BleConnection hrateConnection = null;
	String powerAddress = "";
	boolean powerAutoConnect = true;
	BleConnection powerConnection = null;
	String cadenceAddress = "";
	boolean cadenceAutoConnect = true;
	BleConnection cadenceConnection = null;
	String tempAddress = "";
	boolean tempAutoConnect = true;
	BleConnection tempConnection = null;
	String fitAddress = "";
	boolean fitAutoConnect = true;
	BleConnection fitConnection = null;
	BleConnection anyConnection = null;
	String antHrateName = "";
	String antPowerName = "";
	String antCadenceName = "";
	String antTempName = "";
	float batteryLevel = -1.0F;
	boolean wifiAvailable = false;
	boolean mobileAvailable = false;
	boolean trackingActive = false;
	boolean hasLocationPermission = false;
	/**
	 * Offset in metres between GPS and geoid altitude, taken from NMEA GGA sentences by parseNmea;
	 * 48 is used until one arrives.
	 */
	float geoidCorrection = 48.0F;
	float accuracyFilter = 50.0F;
	float ascentEps = 1.0F;
	float pointMinDistance = 5.0F;
	/**
	 * Three ascent announcement thresholds plus a last entry of 100000 that readConfig and
	 * update_config leave untouched, so scans over ascentLimitIndex stop inside the array.
	 */
	double[] ascentLimits = {1000.0, 1500.0, 2000.0, 100000.0};
	int ascentLimitIndex = 0;
	/**
	 * nextAscentNotify is in metres, nextDistanceNotify in whole kilometres (compared with
	 * totalDistance by multiplying by 1000); each is the next value that triggers an announcement
	 * and advances by its interval.
	 */
	int nextAscentNotify = 0;
	int ascentNotifyInterval = 100;
	int nextDistanceNotify = 0;
	int distanceNotifyInterval = 10;
	boolean useSrtm3Altitude = true;
	boolean useBarometerAltitude = true;
	boolean indoorMode = false;
	float indoorSpeed = 0.0F;
	Sensor barometerSensor = null;
	PressureListener pressureListener = null;
	/**
	 * Barometer state in hPa: seaLevelPressure is rewritten by calibrateBaro, pressure is the
	 * latest reading, and startPressure with startAltitude keep the values at the first track
	 * point for the finish summary.
	 */
	float defaultSeaLevelPressure = 1013.25F;
	float seaLevelPressure = 1013.25F;
	float pressure = 0.0F;
	float startPressure = 0.0F;
	double startAltitude = 0.0;
	float[] gpsAltBuffer = new float[25];
	float gpsAscentSum = 0.0F;
	int gpsAltIndex = 0;
	/**
	 * Ring buffers for moving averages: updatePowerAverage uses 7 slots, updateCadenceAverage and
	 * updateTorque 5 each; the index fields count all samples and are taken modulo the buffer
	 * length.
	 */
	float[] powerBuffer = new float[7];
	float powerSum = 0.0F;
	int powerIndex = 0;
	float[] cadenceBuffer = new float[5];
	float cadenceSum = 0.0F;
	int cadenceIndex = 0;
	float[] torqueBuffer = new float[5];
	float torqueSum = 0.0F;
	int torqueIndex = 0;
	File appDir = null;
	File gpsDir = null;
	File waypointsDir = null;
	File logDir = null;
	File tmpDir = null;
	File srtmDir = null;
	String srtmDefaultUrl = "xs:srtm.example";
	String srtmUrl = "xs:srtm.example";
	SrtmTileReader altitudeSource = null;
	File gpsLiveFile = null;
	File gpsCourseFile = null;
	File serviceLogFile = null;
	File bluetoothLogFile = null;
	String trackBaseName = "";
	String trackName = "";
	long trackStartTime = 0L;
	int pointCount = 0;
	/**
	 * Ascent is tracked on three channels: 0 from GPS altitude, 1 from SRTM3 elevation, 2 from the
	 * barometer; currentAscent picks which one is shown and announced.
	 */
	AscentTracker ascentTracker = new AscentTracker();
	Waypoint[] waypoints = null;
	int gpsCount = 0;
	int nmeaRmcInvalidCount = 0;
	/**
	 * Number of updates spent waiting for an SRTM3 height at the current position;
	 * updateTrackpoint stops waiting after 10, or sets it to 10 once a height is found.
	 */
	int srtmAttempts = 0;
	String userName = "";
	String trackingName = "";
	boolean liveTracking = false;
	boolean useGpsAltitude = false;
	/**
	 * Auto-lap settings: mode 1 uses lapAutoTime in minutes, mode 2 lapAutoDist in kilometres; any
	 * other mode turns automatic laps off.
	 */
	int lapAutoTime = 60;
	int lapAutoDist = 10;
	int lapAutoMode = 0;
	int soundVolume = 80;
	int antHrateCount = 0;
	int antPowerCount = 0;
	long lastHrateTime = 0L;
	long lastPowerTime = 0L;
	long lastCadenceTime = 0L;
	// Seconds without sensor data before TimeoutTimer reports it; 0 turns the check off.
	int antTimeout = 0;
	int hrateLimit = 180;
	int hrateLimitLow = 170;
	int hrateWarnLimit = 180;
	/**
	 * Highest heart rate passed to setHeartRate, broadcast as "hrtmax"; -1 before the first value.
	 */
	int maxHeartRate = -1;
	boolean gpsEnabled = true;
	boolean gpsAvailable = false;
	boolean trackingStarted = false;
	/**
	 * Barometer calibration state: calibrationLocation is the last reference place used (null
	 * until a calibration with a place), calibrationCount counts calibrations and gates
	 * currentBaroAltitude, calibrationDelta is the last reference-minus-barometer difference, and
	 * calibrationDist is the distance in metres to an SRTM3 grid point under which a new SRTM3
	 * calibration is allowed once calibrated.
	 */
	Location calibrationLocation = null;
	int calibrationCount = 0;
	float calibrationDelta = 0.0F;
	double calibrationDist = 1.0;
	Location srtmGridLocation = null;
	double waypointRadius = 30.0;
	Location homeLocation = null;
	Location waypointTarget = null;
	String waypointName = null;
	/**
	 * Counts waypoint searches in updateTrackpoint; searching stops after 10.
	 */
	int waypointSearchCount = 0;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Loaded course and its match state: coursePointIndex is the matched point or -1 before the
	 * first match, courseLocation the projected position on the course and courseClosestDist its
	 * distance from the fix.
	 */
	ClimbTracker course = null;
	Location courseLocation = null;
	boolean onCourse = false;
	double courseClosestDist = -9999.0;
	int coursePointIndex = -1;
	int offCourseCount = 0;
	/**
	 * Hysteresis for course alerts: offCourseCount grows by one per fix at least
	 * offCourseThreshold metres from the course and is reset by a fix within onCourseThreshold;
	 * onCourse turns false once the count reaches offCourseLimit.
	 */
	int offCourseLimit = 4;
	double offCourseThreshold = 50.0;
	double onCourseThreshold = 20.0;

	static {
		float[] factors = AscentTracker.ascentFactors;
		GPS_ASCENT_FACTOR = factors[0];
		SRTM3_ASCENT_FACTOR = factors[1];
		BARO_ASCENT_FACTOR = factors[2];
	}

	/**
	 * Appends one line and a newline character, flushing each time so the file already holds every
	 * line if the process dies; a null writer is skipped and write errors are dropped.
	 */
	static void writeLine(FileWriter writer, String line) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(line, 0, line.length());
			writer.write(10);
			writer.flush();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds with the hours uncapped. Example:
	 * 3,725,000 ms gives 3725 s, 1 hour with 125 s left, 2 minutes and 5 seconds, so "01:02:05";
	 * 100 hours prints as "100:00:00".
	 */
	static String formatDuration(long millis) {
		int seconds = (int) (millis / 1000L);
		int hours = seconds / 3600;
		int rest = seconds - hours * 3600;
		int minutes = rest / 60;
		return format("%02d:%02d:%02d", hours, minutes, rest - minutes * 60);
	}

	/**
	 * Locale.US keeps a decimal point in every formatted number, so lines written to the track and
	 * log files look the same on every device.
	 */
	static String format(String pattern, Object... args) {
		return String.format(Locale.US, pattern, args);
	}

	static long now() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Sets up in a fixed order: log files first so every later step can log, then preferences
	 * (readConfig must run before the ascent tracker gets its eps and minimum distance), the
	 * foreground notification, barometer and Bluetooth listeners, location updates, a start
	 * position and receivers, then the replay of an unfinished track before the one-second timer
	 * and ANT+ detection start.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		Context context = this.getBaseContext();

		soundFileCache = new SoundFileCache(context);

		// check location permission
		hasLocationPermission = checkPermission("android.permission.ACCESS_FINE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
		// Version code scaled to a decimal version, e.g. code 1234 becomes 1.234; it is logged
		// with three decimals and sent with every live-tracking point.
		appVersion = PackageVersionCompat.getVersionCode(this) * 0.001F;

		// setup internal directories
		appDir = this.getFilesDir();
		// All files live under the app's private files directory; onCreate does not create these
		// subdirectories, and a missing gps directory is reported by the popup notification at the
		// end of onCreate.
		gpsDir = new File(appDir, "gps");
		logDir = new File(appDir, "log");
		tmpDir = new File(appDir, "tmp");
		srtmDir = new File(appDir, "srtm3");
		waypointsDir = new File(appDir, "WayPoints");
		serviceLogFile = new File(logDir, "service_log.txt");
		bluetoothLogFile = new File(logDir, "bluetooth_log.txt");
		gpsLiveFile = new File(gpsDir, "current_track.gps");
		gpsCourseFile = new File(appDir, "current_course.trk");

		// finish renames the live file, so finding it here marks a restart of an unfinished track,
		// which is logged as "restart" and replayed further below.
		boolean restart = gpsLiveFile.exists();

		trackWriter = null;
		serviceLogWriter = null;
		bluetoothLogWriter = null;
		try {
			// Opened without append, so both logs start empty on every service creation; finish
			// copies the service log next to the saved track.
			serviceLogWriter = new FileWriter(serviceLogFile);
			bluetoothLogWriter = new FileWriter(bluetoothLogFile);
		} catch (IOException e) {
			String message = e.toString();
			this.postToast(message);
		}

		logLine("");
		logLine(format("sTracks-%.3f DataService ", this.appVersion));
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
		String line;
		if (restart) {
			line = timestamp + "  restart";
		} else {
			line = timestamp + "  start";
		}
		logLine("--------------------------------");
		logLine("");
		logLine(line);
		logLine("");

		preferences = this.getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
		this.readConfig();

		ascentTracker.setEps(this.ascentEps);
		ascentTracker.setMinDistance(this.pointMinDistance);

		new ServiceTask(0, DataService.this).launch();
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		this.soundStream = AudioManager.STREAM_MUSIC;
		// Volume of the music stream before any alert; playSound later sets this stream's volume
		// directly.
		this.originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		String url = this.srtmUrl;
		// A URL with the "xs:" prefix gets the SRTM3 path appended before the elevation reader is
		// built; other URLs are used as given.
		if (url.startsWith("xs:")) {
			url = url + "/data/SRTM3/all";
		}
		logTimestamped("SRTM3 Matrix");
		logLine("url = " + url);
		altitudeSource = new ServiceFileWriter(DataService.this, this.srtmDir, url);
		altitudeHistory = new AltitudeHistory();

		// init some data
		this.trackName = "";
		this.trackBaseName = "";
		this.currentLocation = null;

		BitmapTinter.tintBitmap(this.getBaseContext(), R.drawable.stop, -6291456);
		BitmapTinter.tintBitmap(this.getBaseContext(), R.drawable.play, -16736256);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; it is acquired without a
		// timeout and released in onDestroy.
		this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyPowerManagerTag1");
		this.wakeLock.acquire();

		logLine("");
		logTimestamped("start notification");

		this.notificationHelper = NotificationHelper.from(this);
		// Notification channels exist only from Android O on: the low-importance silent channel
		// carries the ongoing track notification, the high-importance one the error popup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel sTracksChannel = new NotificationChannel("sTracks_Channel_ID", "sTracks Data Service", NotificationManager.IMPORTANCE_LOW);
			sTracksChannel.setSound(null, null);
			sTracksChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			this.notificationHelper.createNotificationChannel(sTracksChannel);

			NotificationChannel popupChannel = new NotificationChannel("sTracks_Popup_Channel_ID", "sTracks Popup Data Service", NotificationManager.IMPORTANCE_HIGH);
			this.notificationHelper.createNotificationChannel(popupChannel);
		}

		notificationBuilder = new NotificationBuilder(this, "sTracks_Channel_ID");
		notificationBuilder.setContentTitle("sTracks");
		notificationBuilder.setVisibility(1);
		notificationBuilder.setSmallIcon(2131099659);
		notificationBuilder.setOngoing();
		this.showStatusNotification();
		// Promotes the service to foreground with id 9661, the same id showTrackNotification posts
		// to, so later updates replace this notification; from Q on the service type comes from
		// the manifest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			this.startForeground(9661, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
		} else {
			this.startForeground(9661, notificationBuilder.build());
		}

		logTimestamped("barometer listener");
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		barometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		// Devices without a pressure sensor leave barometerSensor and pressureListener null;
		// updateTrackpoint, currentAscent and onDestroy check for that.
		if (this.barometerSensor != null) {
			pressureListener = new PressureListener(DataService.this);
			sensorManager.registerListener(pressureListener, barometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		// create and register Bluetooth listeners for all sensor types
		anyConnection = new BluetoothListener(DataService.this, DataService.this, "any", 0);
		// Six Bluetooth connections, numbered 0 to 5 and tagged "any", "hrt", "pwr", "cad", "tmp"
		// and "fit"; the bt_* commands pick one by tag. setReady takes the auto-connect setting,
		// except that "any" starts not ready and "fit" starts ready whatever fitAutoConnect holds.
		anyConnection.setReady(false);
		anyConnection.registerReceiver();

		hrateConnection = new BluetoothListener(DataService.this, DataService.this, "hrt", 1);
		hrateConnection.setReady(this.hrateAutoConnect);
		hrateConnection.registerReceiver();

		powerConnection = new BluetoothListener(DataService.this, DataService.this, "pwr", 2);
		powerConnection.setReady(this.powerAutoConnect);
		powerConnection.registerReceiver();

		cadenceConnection = new BluetoothListener(DataService.this, DataService.this, "cad", 3);
		cadenceConnection.setReady(this.cadenceAutoConnect);
		cadenceConnection.registerReceiver();

		tempConnection = new BluetoothListener(DataService.this, DataService.this, "tmp", 4);
		tempConnection.setReady(this.tempAutoConnect);
		tempConnection.registerReceiver();

		fitConnection = new BluetoothListener(DataService.this, DataService.this, "fit", 5);
		fitConnection.setReady(true);
		fitConnection.registerReceiver();

		// get reference to Location Manager
		logLine("");
		logTimestamped("Location Manager");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean hasTestProviders = false;

		// Check if GpsService is running
		String serviceName = GpsService.class.getName();
		// Any GPS test provider is removed unless GpsService is among the running services; the
		// exception thrown when no test provider exists is ignored.
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(1000)) {
			if (serviceName.equals(serviceInfo.service.getClassName())) {
				hasTestProviders = true;
				break;
			}
		}
		if (!hasTestProviders) {
			// remove possible test provider
			try {
				locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
			} catch (Exception ignored) {
			}
		}

		boolean providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		logTimestamped("PROVIDER: enabled=" + providerEnabled);

		// With GPS off the user gets a toast and, two seconds later, the location settings screen
		// through ServiceRunnable; setup continues either way.
		if (!providerEnabled) {
			String message = this.textLocationDisabled;
			this.postToast(message);
			Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainHandler.postDelayed(new ServiceRunnable(DataService.this, settingsIntent, 0), 2000L);
		}

		logTimestamped("Add NMEA Listener");

		boolean nmeaAdded;
		// From API 24 the typed NMEA listener is used; older versions reach the GpsStatus overload
		// through reflection, and a failure there is only logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			this.nmeaListener = new NmeaMessageListener(this);
			nmeaAdded = locationManager.addNmeaListener(this.nmeaListener);
		} else {
			this.legacyNmeaListener = new NmeaListener(this);
			nmeaAdded = false;
			try {
				nmeaAdded = (Boolean) LocationManager.class
						.getMethod("addNmeaListener", GpsStatus.NmeaListener.class)
						.invoke(this.locationManager, this.legacyNmeaListener);
			} catch (Exception ignored) {
			}
		}
		if (!nmeaAdded) {
			logLine("Adding NMEA-Listener failed");
		}

		gpsAvailable = false;
		logTimestamped("Location Listener");
		this.locationListener = new GpsLocationListener(this);
		try {
			// Minimum distance 0 asks for every fix at gpsInterval (1000 ms), so updateTrackpoint
			// does all distance and break filtering itself.
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.gpsInterval, 0.0F, this.locationListener);
		} catch (Exception e) {
			logLine("requestLocationUpdates: " + e.toString());
		}

		// Try to get last know location.
		// Select from GPS_PROVIDER and NETWORK_PROVIDER.
		// Store location with latest time as last known location.
		logLine("");
		logLine("Last Known Locations");
		Location last_gps_loc = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last_gps_loc != null) {
			// Set altitude to GPS-Altitude uncorrected (without geoid correction)
			last_gps_loc.setAltitude(last_gps_loc.getAltitude() - this.geoidCorrection);
			line = "GPS " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last_gps_loc.getTime()));
			logLine(line);
			logLine(format("%.6f / %.6f / %3.0f acc: %.0f", last_gps_loc.getLatitude(), last_gps_loc.getLongitude(), last_gps_loc.getAltitude(), last_gps_loc.getAccuracy()));
			logLine("");
		}

		Location last_network_loc = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last_network_loc != null) {
			line = "NET " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last_network_loc.getTime()));
			logLine(line);
			logLine(format("%.6f / %.6f / %3.0f acc: %.0f", last_network_loc.getLatitude(), last_network_loc.getLongitude(), last_network_loc.getAltitude(), last_network_loc.getAccuracy()));
			logLine("");
		}

		long t1, t2;
		t1 = last_network_loc == null ? 0L : last_network_loc.getTime();
		t2 = last_gps_loc == null ? 0L : last_gps_loc.getTime();
		// Picks the newer of the two fixes, counting a missing fix as time 0; a network fix at
		// 10:05 beats a GPS fix at 09:50. With neither, the home location or an empty GPS location
		// at 0/0 is used, so currentLocation is not null after this.
		this.lastKnownLocation = t1 > t2 ? last_network_loc : last_gps_loc;
		if (this.lastKnownLocation == null) {
			this.lastKnownLocation = this.homeLocation != null ? this.homeLocation : new Location(LocationManager.GPS_PROVIDER);
		}

		this.currentLocation = this.lastKnownLocation;

		// The result is discarded here; updateTrackpoint later waits up to 10 updates for a height
		// at the current position.
		if (useSrtm3Altitude && this.currentLocation != null) {
			this.altitudeSource.getElevationAt(this.currentLocation);
		}

		// Two receivers of one class told apart by the second argument: 0 for battery changes, 1
		// for connectivity changes.
		this.batteryReceiver = new StatusReceiver(DataService.this, 0);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(this.batteryReceiver, intentFilter);

		this.connectivityReceiver = new StatusReceiver(DataService.this, 1);
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(this.connectivityReceiver, intentFilter);

		if (restart) {
			logTimestamped("Service Restart");
			// restart recording
			line = "reload_gps: " + this.gpsLiveFile.getPath();
			logLine(line);
			this.trackName = "";
			trackBaseName = "";
			pointCount = 0;
			totalDistance = 0.0F;
			gpsCount = 0;
			currentBreak = 0L;
			breakTime = 0L;

			lastTrackLocation = null;
			this.lastSampleValue = 0.0F;
			// Totals and counters are zeroed first so the replay rebuilds them; restoring stays
			// false while gpsReader.read() replays the file and becomes true right after.
			this.restoring = false;

			// reset the ascent tracker
			ascentTracker.reset();

			// parse gps file
			GpsFileRecorder gpsReader = new GpsFileRecorder(DataService.this, this.gpsLiveFile);
			this.trackName = gpsReader.readTrackName();
			line = "name = " + this.trackName;
			logLine(line);

			trackBaseName = this.trackName;
			// trackBaseName keeps the first 16 characters, as the begin command does.
			if (trackBaseName.length() > 16) {
				trackBaseName = trackBaseName.substring(0, 16);
			}

			SimpleDateFormat startFormat;
			// A 16-character name is parsed as yyyy-MM-dd-HH-mm, anything else with seconds added;
			// if parsing fails the error is logged and trackStartTime keeps its current value.
			if (this.trackName.length() == 16) {
				startFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
			} else {
				startFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			}
			Date startDate = null;
			try {
				startDate = startFormat.parse(this.trackName);
			} catch (Exception e) {
				line = "reload_gps: " + e.toString();
				logLine(line);
			}
			if (startDate != null) {
				trackStartTime = startDate.getTime();
			}
			line = "begin_time = " + startFormat.format(trackStartTime);
			logLine(line);

			currentTime = trackStartTime;

			logLine("Start GpsReader");
			gpsReader.read();
			this.restoring = true;

			// check for autoLap
			if (lapAutoMode == 1) {
				// Catches up on laps that ended while the service was down. Example: lapAutoTime
				// 60 gives 3,600,000 ms; if currentTime is 2.5 hours past lapStartTime, two laps
				// are added and lapStartTime moves forward two hours.
				long lapAge = lapAutoTime * 60000;
				long lapEnd;
				while (currentTime > (lapEnd = lapStartTime + lapAge)) {
					lapStartTime = lapEnd;
					++lapCount;
				}
			}

			// Same for distance laps: lapAutoDist 10 gives 10,000 m; with 25,300 m in total, laps
			// end at 10,000 and 20,000, so lapCount grows by two and lapStartDistance becomes
			// 20,000.
			if (lapAutoMode == 2) {
				int distanceTillLap = lapAutoDist * 1000;
				double lapEnd;
				while (totalDistance > (lapEnd = lapStartDistance + distanceTillLap)) {
					lapStartDistance = lapEnd;
					++lapCount;
				}
			}

			// Determine distanceNotifyCount
			double ascent = currentAscent();
			// Each of the three loops leaves its counter at the first step strictly above the
			// restored value. Example: 23.4 km with interval 10 gives nextDistanceNotify 30;
			// ascent 257 m with interval 100 gives nextAscentNotify 300; ascent 1200 m with limits
			// 1000/1500/2000 gives ascentLimitIndex 1.
			for (nextDistanceNotify = 0; totalDistance >= nextDistanceNotify * 1000; nextDistanceNotify += distanceNotifyInterval) {
			}

			// Determine ascentNotifyCount
			for (nextAscentNotify = 0; ascent >= nextAscentNotify; nextAscentNotify += ascentNotifyInterval) {
			}

			// Determine ascentLimitIndex
			for (ascentLimitIndex = 0; ascent >= ascentLimits[ascentLimitIndex]; ++ascentLimitIndex) {
			}

			long s = currentTime - trackStartTime;
			logLine("gps_count  = " + gpsCount);
			logLine("num_points = " + pointCount);
			logLine("track_begin_time: " + startFormat.format(trackStartTime));
			logLine("current_time: " + startFormat.format(currentTime));
			logLine("total_time = " + formatDuration(s));
			logLine(format("total_dist = %.2f km", totalDistance / 1000.0F));
			logLine(format("ascent[0] = %.2f m", ascentTracker.getAscent(0)));
			logLine(format("ascent[1] = %.2f m", ascentTracker.getAscent(1)));
			logLine(format("ascent[2] = %.2f m", ascentTracker.getAscent(2)));
			logLine("end of reload_gps");
			logLine("");
			// Reopens the live file for appending so new points follow the replayed ones, then
			// reports the restart to live tracking.
			this.resumeTrack();
			line = "service_restart ";
			Date date = Calendar.getInstance().getTime();
			line += new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
			this.sendTrackingUpdate(line);
		}

		// TimeoutTimer ticks every 1000 ms; it is the timer whose sensor check antTimeout
		// controls, and onDestroy cancels it.
		this.tickTimer = new TimeoutTimer(DataService.this, 1000);
		this.restoring = true;
		this.tickTimer.start();
		this.broadcastState();

		hrvCalculator = new RateStatistics();
		logLine("");
		logTimestamped("Start ANT+ Scanning.");
		this.detectAntPlugins();
		new ServiceTask(1, DataService.this).launch();

		// The missing-folder popup uses its own id 9662 so it does not replace the ongoing
		// notification; onDestroy cancels both ids.
		if (!gpsDir.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationBuilder builder = new NotificationBuilder(this, "sTracks_Popup_Channel_ID");
			builder.setSmallIcon(2131099659);
			builder.setContentTitle("sTracks Error");
			builder.setContentText("App-Folder not existing.");
			builder.setColor(-6291456);

			BigTextStyle bigTextStyle = new BigTextStyle();
			bigTextStyle.bigText("App-Folder not existing.");
			builder.setStyle(bigTextStyle);

			this.notificationHelper.notify(9662, builder.build());
		}

		logTimestamped("onCreate finished");
	}

	/**
	 * Tears down roughly in reverse order of onCreate: timer, notifications, NMEA and location
	 * listeners, barometer, all six Bluetooth connections and both receivers, then the wake lock;
	 * ServiceTask 3 starts last, after super.onDestroy, marked as daemon.
	 */
	@Override
	public final void onDestroy() {
		logTimestamped("onDestroy");
		this.tickTimer.cancel();

		notificationHelper.cancel(9661);
		notificationHelper.cancel(9662);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (this.nmeaListener != null) {
				this.locationManager.removeNmeaListener(this.nmeaListener);
			}
		} else {
			if (this.legacyNmeaListener != null) {
				try {
					LocationManager.class.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class)
							.invoke(locationManager, legacyNmeaListener);
				} catch (Exception ignored) {
				}
			}
		}

		this.locationManager.removeUpdates(this.locationListener);

		if (this.pressureListener != null) {
			((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this.pressureListener);
		}

		this.hrateConnection.disconnect();
		this.hrateConnection.unregisterReceiver();
		this.powerConnection.disconnect();
		this.powerConnection.unregisterReceiver();
		this.cadenceConnection.disconnect();
		this.cadenceConnection.unregisterReceiver();
		this.tempConnection.disconnect();
		this.tempConnection.unregisterReceiver();
		this.fitConnection.disconnect();
		this.fitConnection.unregisterReceiver();
		this.anyConnection.disconnect();
		this.anyConnection.unregisterReceiver();
		this.unregisterReceiver(this.batteryReceiver);
		this.unregisterReceiver(this.connectivityReceiver);

		this.wakeLock.release();
		Intent providerIntent = new Intent(this, ProviderService.class);
		this.stopService(providerIntent);
		super.onDestroy();

		ServiceTask task = new ServiceTask(3, DataService.this);
		task.markDaemon();
		task.launch();
	}

	@Override
	public final void onLowMemory() {
		logTimestamped("onLowMemory");
		super.onLowMemory();
	}

	/**
	 * Handles one command per start intent. A null intent, which the system passes when
	 * re-creating a sticky service, yields the empty command, which matches no branch. Returning 1
	 * (START_STICKY) asks the system to restart the service after it is killed, and onCreate then
	 * restores the track from the live file. Every command ends with a notification refresh.
	 */
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, 1, startId);
		String cmd = "";
		String param1 = "";
		String param2 = "";

		if (intent != null) {
			if (intent.hasExtra("cmd")) {
				cmd = intent.getStringExtra("cmd");
			}
			if (intent.hasExtra("param1")) {
				param1 = intent.getStringExtra("param1");
			}
			if (intent.hasExtra("param2")) {
				param2 = intent.getStringExtra("param2");
			}
		}

		// update_config is logged without its parameters, since param1 carries the whole key=value
		// list.
		if (cmd.equals("update_config")) {
			logTimestamped("cmd: " + cmd);
		} else {
			logTimestamped("cmd: " + cmd + " " + param1 + " " + param2);
		}

		String line;
		boolean crash = cmd.equals("crash");
		if (crash) {
			// Simulate crash for testing
			playSound(null);
		} else if (cmd.equals("load_current_course")) {
			// Reads the course file into a fresh ClimbTracker that replaces the current course;
			// coursePointIndex is reset to -1 at the end so the next update searches from the
			// course start.
			ClimbTracker loaded = new ClimbTracker();
			this.course = loaded;
			File f = gpsCourseFile;
			ArrayList<LocationPoint> l = new ArrayList<>();
			new TrackFileReader(loaded, f, l).read();
			loaded.points = l.toArray(loaded.points = new LocationPoint[l.size()]);
			if (param1.equals("reverse")) {
				ClimbTracker c = course;
				LocationPoint[] points = c.points;
				// Reversing mirrors each point's distance from the end: on a 42,000 m course a
				// point at 1,000 m moves to 41,000 m. The third LocationPoint argument is 0 and
				// computeClimb rebuilds the climb; the course needs at least one point here.
				double sumDist = points[points.length - 1].distance;
				int count = points.length;
				c.points = new LocationPoint[count];

				for (int i = 0; i < count; ++i) {
					LocationPoint tp = points[count - i - 1];
					c.points[i] = new LocationPoint(tp.location, sumDist - tp.distance, 0.0);
				}

				c.computeClimb();
				this.logLine("course reversed");
			}

			Location l1 = this.course.getLocation(0);
			if (l1 != null) {
				this.altitudeSource.getElevationAt(l1);
			}

			this.logLine("");
			this.logLine("Course " + this.course.name);
			this.logLine("size = " + this.course.points.length);
			this.logLine("dist = " + this.course.points[this.course.points.length - 1].distance);
			this.logLine("asc0 = " + this.course.points[this.course.points.length - 1].ascent);
			this.course.computeClimb();
			this.logLine("asc1 = " + this.course.points[this.course.points.length - 1].ascent);
			this.coursePointIndex = -1;
		} else if (cmd.equals("update_config")) {
			// param1 holds key=value pairs separated by ";"; a pair without "=" gets an empty
			// value and unknown keys are ignored. Example:
			// "live_tracking=true;acoustic_signals_volume=120" turns live tracking on and clamps
			// the volume to 100. Number parse errors are not caught in this branch.
			String[] pairs = param1.split(";");

			for (String pair : pairs) {
				String[] kv = pair.split("=");
				String k = kv[0];
				String v = kv.length == 2 ? kv[1] : "";
				if (k.equals("user")) {
					this.userName = v;
					this.trackingName = v;
				} else if (k.equals("language")) {
					this.language = v;
				} else if (k.equals("live_tracking")) {
					this.liveTracking = v.equals("true");
				} else if (k.equals("acoustic_signals_volume")) {
					this.soundVolume = Integer.parseInt(v);
					if (this.soundVolume > 100) {
						this.soundVolume = 100;
					}
				} else if (k.equals("server_host")) {
					this.serverHost = v;
				} else if (k.equals("srtm3_url")) {
					this.srtmUrl = v;
				} else if (k.equals("use_srtm3_altitude")) {
					this.useSrtm3Altitude = v.equals("true");
				} else if (k.equals("use_barometer_altitude")) {
					this.useBarometerAltitude = v.equals("true");
				} else if (k.equals("accuracy_filter")) {
					this.accuracyFilter = Float.parseFloat(v);
				} else if (k.equals("ascent_eps")) {
					this.ascentEps = Float.parseFloat(v);
					this.ascentTracker.setEps(this.ascentEps);
				} else if (k.equals("srtm3_calibration_dist")) {
					this.calibrationDist = Float.parseFloat(v);
				} else if (k.equals("point_mindist")) {
					this.pointMinDistance = Float.parseFloat(v);
					this.ascentTracker.setMinDistance(this.pointMinDistance);
				} else if (k.equals("break_limit")) {
					this.breakLimit = Long.parseLong(v);
				} else if (k.startsWith("sound_uri")) {
					// The key suffix is the slot: "sound_uri12" sets soundUris[12]; a suffix that
					// is not a number or is out of range gives a toast instead.
					int index = -1;
					try {
						index = Integer.parseInt(k.replace("sound_uri", ""));
					} catch (NumberFormatException ignored) {
					}

					if (index >= 0 && index < this.soundUris.length) {
						this.soundUris[index] = v;
					} else {
						postToast("sound: illegal index = " + index);
					}
				} else if (k.equals("user_hrate_limit")) {
					// The warning fires at the limit and is re-armed 10 below it: 170 warns at 170
					// bpm and re-arms once the rate drops to 160.
					this.hrateLimit = Integer.parseInt(v);
					this.hrateLimitLow = this.hrateLimit - 10;
					this.hrateWarnLimit = this.hrateLimit;
				} else if (k.equals("ascent_limits")) {
					// Expects three space-separated integers; only slots 0 to 2 change, so the
					// sentinel stays, and ascentLimitIndex is not recalculated.
					String[] strLimits = v.split(" ");
					this.ascentLimits[0] = Integer.parseInt(strLimits[0].trim());
					this.ascentLimits[1] = Integer.parseInt(strLimits[1].trim());
					this.ascentLimits[2] = Integer.parseInt(strLimits[2].trim());
				} else if (k.equals("ascent_notify_interval")) {
					this.ascentNotifyInterval = Integer.parseInt(v);
				} else if (k.equals("distance_notify_interval")) {
					this.distanceNotifyInterval = Integer.parseInt(v);
				} else if (k.equals("bt_hrate_auto_connect")) {
					this.hrateAutoConnect = v.equals("true");
					this.hrateConnection.setReady(this.hrateAutoConnect);
				} else if (k.equals("bt_power_auto_connect")) {
					this.powerAutoConnect = v.equals("true");
					this.powerConnection.setReady(this.powerAutoConnect);
				} else if (k.equals("bt_cadence_auto_connect")) {
					this.cadenceAutoConnect = v.equals("true");
					this.cadenceConnection.setReady(this.cadenceAutoConnect);
				} else if (k.equals("bt_temp_auto_connect")) {
					this.tempAutoConnect = v.equals("true");
					this.tempConnection.setReady(this.tempAutoConnect);
				} else if (k.equals("bt_fitness_auto_connect")) {
					this.fitAutoConnect = v.equals("true");
					this.fitConnection.setReady(this.fitAutoConnect);
				}
			}

			this.logLine("");
		} else if (cmd.equals("login")) {
			this.userName = param1;
			this.trackingName = param1;
		} else if (cmd.equals("logout")) {
			this.userName = "";
			this.trackingName = "";
		} else if (cmd.equals("gps")) {
			// enable clears gpsAvailable and requests location updates again; disable commits
			// pending ANT+ data and reports GPS unavailable without removing the location
			// listener.
			if (param1.equals("enable")) {
				this.gpsEnabled = true;
				this.gpsAvailable = false;
				this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.gpsInterval, 0.0F, this.locationListener);
			}
			if (param1.equals("disable")) {
				this.gpsEnabled = false;
				if (this.ANT != null) {
					this.ANT.commitPendingValue();
				}
				this.setGpsAvailable("cmd", false);
			}
		} else if (cmd.equals("baro_calibrate")) {
			// param1 is the known altitude in metres; the null reference place skips the 3 m
			// same-place check and leaves calibrationLocation unchanged.
			this.calibrateBaro("User", Float.parseFloat(param1), null, 0.0D, 0.0F);
		} else if (cmd.equals("sound")) {
			// A playing sound is stopped and released first; param2, when given, overrides
			// soundVolume only for this call and the saved value is restored right after playSound
			// returns.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				this.soundPlaybackCount = 0;
			}

			if (param1.equals("")) {
				param1 = "default";
			}

			int saveVolume = this.soundVolume;
			if (!param2.equals("")) {
				this.soundVolume = Integer.parseInt(param2);
			}

			this.playSound(param1);
			this.soundVolume = saveVolume;
		} else if (cmd.equals("speak")) {
			this.playSound("tts:" + param1 + ":" + param2);
		} else if (cmd.equals("bt_connect")) {
			if (param1.equals("any")) {
				this.anyConnection.connect(param2);
			}
			if (param1.equals("hrt")) {
				this.hrateConnection.connect(param2);
			}
			if (param1.equals("pwr")) {
				this.powerConnection.connect(param2);
			}
			if (param1.equals("cad")) {
				this.cadenceConnection.connect(param2);
			}
			if (param1.equals("tmp")) {
				this.tempConnection.connect(param2);
			}
			if (param1.equals("fit")) {
				this.fitConnection.connect(param2);
			}
		} else if (cmd.equals("bt_status")) {
			if (param1.equals("any")) {
				this.anyConnection.readCharacteristic(param2);
			}
			if (param1.equals("hrt")) {
				this.hrateConnection.readCharacteristic(param2);
			}
			if (param1.equals("pwr")) {
				this.powerConnection.readCharacteristic(param2);
			}
			if (param1.equals("cad")) {
				this.cadenceConnection.readCharacteristic(param2);
			}
			if (param1.equals("tmp")) {
				this.tempConnection.readCharacteristic(param2);
			}
			if (param1.equals("fit")) {
				this.fitConnection.readCharacteristic(param2);
			}
		}

		// bt_control sits in its own if chain, so it is checked after the chain above. param2 is
		// hex with a "0x" prefix and decimal otherwise: "0x1A" and "26" both give 26.
		if (cmd.equals("bt_control")) {
			int v;

			if (param2.startsWith("0x")) {
				v = Integer.parseInt(param2.substring(2), 16);
			} else {
				v = Integer.parseInt(param2);
			}

			if (param1.equals("hrt")) {
				this.hrateConnection.writeCalibration(v);
			}
			if (param1.equals("pwr")) {
				this.powerConnection.writeCalibration(v);
			}
			if (param1.equals("cad")) {
				this.cadenceConnection.writeCalibration(v);
			}
			if (param1.equals("tmp")) {
				this.tempConnection.writeCalibration(v);
			}
			if (param1.equals("fit")) {
				this.fitConnection.writeCalibration(v);
			}
		} else if (cmd.equals("bt_disconnect")) {
			if (param1.equals("any") || param1.equals("all")) {
				this.anyConnection.disconnect();
			}
			if (param1.equals("hrt") || param1.equals("all")) {
				this.hrateConnection.disconnect();
			}
			if (param1.equals("pwr") || param1.equals("all")) {
				this.powerConnection.disconnect();
			}
			if (param1.equals("cad") || param1.equals("all")) {
				this.cadenceConnection.disconnect();
			}
			if (param1.equals("tmp") || param1.equals("all")) {
				this.tempConnection.disconnect();
			}
			if (param1.equals("fit") || param1.equals("all")) {
				this.fitConnection.disconnect();
			}
		} else if (cmd.equals("ant_update")) {
			if (this.ANT != null) {
				this.ANT.reportStatus();
			}
		} else if (cmd.equals("ant_reset_hrv")) {
			// Falls back to a 120-second window when param1 is not a number; all HRV outputs
			// return to "no value".
			int h = 120;

			try {
				h = Integer.parseInt(param1);
			} catch (NumberFormatException ignored) {
			}

			this.hrvWindow = h;
			this.heartRate = 0;
			this.hrvValue = -1;
			this.artefacts = -1;
			this.heartRateRecovery = -1.0F;
			this.sdnn = -1.0F;
			this.rmssd = -1.0F;
			this.pnn50 = -1.0F;
		} else if (cmd.equals("ant_start")) {
			this.heartRate = 0;
			this.hrvValue = -1;
			this.artefacts = -1;
			this.heartRateRecovery = -1.0F;
			this.sdnn = -1.0F;
			this.rmssd = -1.0F;
			this.pnn50 = -1.0F;
			if (param1.equals("all")) {
				this.ANT.startScan("all");
				this.lastHrateTime = 0L;
				this.lastPowerTime = 0L;
				this.lastCadenceTime = 0L;
			} else if (param1.equals("hrate")) {
				this.ANT.startScan("hrate");
				this.lastHrateTime = 0L;
			} else if (param1.equals("power")) {
				this.ANT.startScan("power");
				this.lastPowerTime = 0L;
			} else if (param1.equals("cadence")) {
				this.ANT.startScan("cadence");
				this.lastCadenceTime = 0L;
			}
		} else if (cmd.equals("ant_stop")) {
			if (param1.equals("all")) {
				this.ANT.stopAllScans();
			} else if (param1.equals("hrate")) {
				this.ANT.stopHrateScan();
			} else if (param1.equals("power")) {
				this.ANT.stopPowerScan();
			} else if (param1.equals("cadence")) {
				this.ANT.stopCadenceScan();
			}
		} else if (cmd.equals("ant_restart")) {
			if (param1.equals("disconnect")) {
				this.antHrateName = "";
				this.antHrateCount = 0;
				this.antPowerName = "";
				this.antPowerCount = 0;
				this.antCadenceName = "";
				this.antTempName = "";
			}

			this.restartAnt("user reset");
		} else if (cmd.equals("ant_connect")) {
			if (param1.equals("hrate")) {
				this.ANT.connectHrate(param2);
			}
			if (param1.equals("power")) {
				this.ANT.connectPower(param2);
			}
			if (param1.equals("cadence")) {
				this.ANT.connectCadence(param2);
			}
			if (param1.equals("temp")) {
				this.ANT.connectTemperature(param2);
			}
		} else if (cmd.equals("ant_disconnect")) {
			if (param1.equals("hrate")) {
				this.antHrateName = "";
				this.lastHrateTime = 0L;
				this.ANT.disconnectHrate();
			} else if (param1.equals("power")) {
				this.antPowerName = "";
				this.lastPowerTime = 0L;
				this.ANT.disconnectPower();
			} else if (param1.equals("cadence")) {
				this.antCadenceName = "";
				this.lastCadenceTime = 0L;
				this.ANT.disconnectCadence();
			} else if (param1.equals("temp")) {
				this.antTempName = "";
				this.ANT.disconnectTemperature();
			}
		} else if (cmd.equals("ant_pwr_calibrate")) {
			this.ANT.manualCalibration();
		} else if (cmd.equals("ant_pwr_auto_zero")) {
			this.ANT.autoZero();
		} else if (!cmd.equals("exit") && (!cmd.equals("disconnect") || this.trackWriter != null)) {
			long t, d;

			if (cmd.equals("stop_self")) {
				this.stopSelf();
			} else if (cmd.equals("connect")) {
				// A "#resuming" marker goes into the live file when a track is recording.
				new ServiceTask(2, DataService.this).launch();
				if (this.trackWriter != null) {
					this.writeGpsLine("#resuming");
				}
			} else if (cmd.equals("begin")) {
				this.logTimestamped("track_begin");
				this.trackName = param1;
				if (param1.length() > 16) {
					this.trackBaseName = param1.substring(0, 16);
				} else {
					this.trackBaseName = param1;
				}

				lapCount = 0;
				lapStartTime = now();
				lapStartDistance = 0.0D;
				pointCount = 0;
				if (this.trackWriter != null) {
					try {
						this.trackWriter.close();
					} catch (IOException e) {
						line = "track_begin: " + e.toString();
						logLine(line);
					}
				}

				this.trackWriter = null;

				try {
					this.trackWriter = new FileWriter(this.gpsLiveFile);
				} catch (IOException e) {
					line = "track_begin: " + e.toString();
					logLine(line);
				}

				// write the track name
				this.writeGpsLine(this.trackName);
				if (this.gpsEnabled) {
					this.writeGpsLine("gps:enabled");
				} else {
					this.writeGpsLine("gps:disabled");
				}

				this.writeGpsLine("# t lon lat alt acc gps_alt srtm3_alt baro_alt dst spd prs hrt pwr cad tmp");
				t = now();
				currentTime = t;
				trackStartTime = t;
				currentBreak = 0L;
				breakTime = 0L;
				totalDistance = 0.0F;
				lastTrackLocation = null;
				ascentTracker.reset();
				ascentLimitIndex = 0;
				nextAscentNotify = ascentNotifyInterval;
				nextDistanceNotify = distanceNotifyInterval;

				line = "trk_begin " + this.trackName;
				this.sendTrackingUpdate(line);
			} else if (cmd.equals("resume")) {
				resumeTrack();
			} else if (cmd.equals("finish")) {
				// The break total for the summary includes the current break only once it reaches
				// breakLimit, as trackElapsedTime does.
				t = this.trackElapsedTime();
				d = breakTime;
				if (currentBreak >= breakLimit) {
					d += currentBreak;
				}

				float pressureDelta = this.pressure - this.startPressure;
				double altitudeDelta = this.currentBaroAltitude() - this.startAltitude;
				logLine("");
				logTimestamped(this.trackName);
				logLine("");
				logLine("GPS   Count   = " + gpsCount);
				logLine("Point Number  = " + pointCount);
				logLine("Total Time    = " + formatDuration(t));
				logLine("Break Time    = " + formatDuration(d));
				logLine("Distance      = " + format("%.1f km", totalDistance / 1000.0F));
				logLine("");
				logLine(format("Ascent[GPS]  = %.1f m (%.2f)", ascentTracker.getAscent(0), GPS_ASCENT_FACTOR));
				logLine(format("Ascent[SRTM3]= %.1f m (%.2f)", ascentTracker.getAscent(1), SRTM3_ASCENT_FACTOR));
				logLine(format("Ascent[BARO] = %.1f m (%.2f)", ascentTracker.getAscent(2), BARO_ASCENT_FACTOR));
				logLine("");

				logLine("Calibration Summary");
				logLine(format("count = %d", this.calibrationCount));
				logLine(format("delta = %.1f m", this.calibrationDelta));
				logLine(format("diff  = %.1f hPa / %.1f m", pressureDelta, altitudeDelta));

				logLine("");
				if (this.trackWriter == null) {
					logLine("track_finsh: gps_writer = null");
				}

				if (this.gpsLiveFile.exists()) {
					String firstLine;
					try {
						FileReader reader = new FileReader(this.gpsLiveFile);
						firstLine = new BufferedReader(reader).readLine();
					} catch (IOException e) {
						logLine(e.toString());
						firstLine = "track_save";
					}
					String filename = firstLine.trim();

					File savedGpsFile = new File(gpsDir, filename + ".gps");
					this.gpsLiveFile.renameTo(savedGpsFile);

					// Now copy the current log
					File savedLogFile = new File(gpsDir, filename + ".log");
					File currentLogFilePath = this.serviceLogFile;

					try {
						FileInputStream in = new FileInputStream(currentLogFilePath);
						FileOutputStream out = new FileOutputStream(savedLogFile);
						byte[] buffer = new byte[1024];

						int length;
						while ((length = in.read(buffer)) != -1) {
							out.write(buffer, 0, length);
						}

						in.close();
						out.close();
					} catch (IOException e) {
						line = "copy_file: " + e.toString();
						logLine(line);
					}

					// prune old gps files
					File[] files = this.gpsDir.listFiles();
					// Keeps the last 50 entries of gpsDir in FileNameComparator order and deletes
					// the rest, skipping names starting with current_track; .gps and .log files
					// count alike, so 53 entries delete the first three after sorting.
					Arrays.sort(files, new FileNameComparator());
					int numOldFiles = files.length - 50;

					for (int i = 0; i < numOldFiles; ++i) {
						if (!files[i].getName().startsWith("current_track")) {
							files[i].delete();
						}
					}
				}

				this.sendTrackingUpdate("trk_finish");
				this.trackName = "";
				trackBaseName = "";
				this.trackWriter = null;
				this.broadcastState();
			} else if (cmd.equals("stop")) {
				// stop writes a "#stop" marker and closes the writer; the live file stays, so
				// updateTrackpoint now counts the stop as break time and the notification keeps
				// showing the track.
				this.stopTime = this.currentTime;
				this.writeGpsLine("#stop  " + this.currentTime);
				if (this.trackWriter != null) {
					try {
						this.trackWriter.close();
					} catch (Exception ignored) {
					}
				}

				this.trackWriter = null;
				this.updateTrackNotification();
			} else if (cmd.equals("start")) {
				// Indoor start: param2 is the fixed speed in m/s, the course match restarts and
				// SRTM3 downloads are switched off; updateTrackpoint then moves the position
				// itself through setIndoorDistance.
				if (param1.equals("indoor")) {
					this.indoorMode = true;
					this.coursePointIndex = -1;
					this.indoorSpeed = Float.parseFloat(param2);
					this.wheelSpeed = this.indoorSpeed;
					logLine(format("indoor_fixed_speed = %.2f m/s", this.indoorSpeed));
					altitudeSource.setDownloadEnabled(false);
				}

				// Reopens the live file for appending; without a live file only a toast is shown.
				if (trackWriter == null) {
					if (!gpsLiveFile.exists()) {
						postToast("GPS FILE NOT EXISTING");
					} else {
						try {
							trackWriter = new FileWriter(gpsLiveFile, true);
						} catch (IOException e) {
							line = "ERROR start: " + e.toString();
							logLine(line);
						}
					}
				}

				this.stopTime = 0L;
				// Clears the altitude history and SRTM3 reader state and drops the current fix, so
				// updateTrackpoint skips until a new fix arrives; the "#start" marker pairs with
				// the earlier "#stop".
				altitudeHistory.writeIndex = 0;
				altitudeHistory.averageAltitude = -9999.0F;
				altitudeSource.reset();
				this.currentLocation = null;
				this.writeGpsLine("#start " + this.currentTime);
				this.updateTrackNotification();
			} else if (cmd.equals("lap")) {
				// A manual lap only plays sound 7 and writes a marker; lapCount and the lap start
				// change only in the automatic lap code.
				this.playSoundEvent(7);
				this.writeGpsLine("#lap");
			}
		} else {
			this.broadcastState();
			this.sendTrackingUpdate("service_stop");
			this.stopSelf();
		}

		this.updateTrackNotification();
		return 1;
	}

	/**
	 * Returns null, so clients cannot bind and reach the service through start intents.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		this.logTimestamped("onBind");
		return null;
	}

	@Override
	public final void onTaskRemoved(Intent intent) {
		logTimestamped("onTaskRemoved");
		super.onTaskRemoved(intent);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		logTimestamped("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Logs only when the trim level differs from the previous call.
	 */
	@Override
	public final void onTrimMemory(int level) {
		if (level != this.trimLevel) {
			this.logTimestamped("onTrimMemory  level = " + level);
		}

		this.trimLevel = level;
		super.onTrimMemory(level);
	}

	/**
	 * Writes to logcat and the service log; a null line is logged as "null".
	 */
	final void logLine(String line) {
		if (line == null) {
			line = "null";
		}

		Log.v("sTrackService", line);
		writeLine(this.serviceLogWriter, line);
	}

	final void logTimestamped(String line) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		logLine(format.format(calendar.getTime()) + " " + line);
	}

	final void logBluetooth(String line) {
		writeLine(this.bluetoothLogWriter, line);
	}

	/**
	 * Toasts must be shown on the main thread, so the message goes through mainHandler; mode 1 of
	 * ServiceRunnable carries text, while onCreate uses mode 0 with an intent.
	 */
	public final void postToast(String message) {
		this.mainHandler.post(new ServiceRunnable(DataService.this, message, 1));
	}

	/**
	 * Loads every setting from preferences into fields and logs it; the German texts replace the
	 * English ones only for "Deutsch". Some defaults here differ from the field initialisers
	 * (ascent_eps 5, lap_auto_time 0), and the next announcements are reset to one interval, which
	 * the restart path in onCreate recomputes afterwards.
	 */
	final void readConfig() {
		logTimestamped("read config");
		logLine("");

		this.language = this.preferences.getString("language", "English");
		if (this.language.equals("Deutsch")) {
			this.textGnssAvailable = "GNSS Signal verf\u00fcgbar";
			this.textWaitingGnss = "Warten auf GNSS Signal.";
			this.textLocationDisabled = "Standortabfragen sind\ndeaktiviert - bitte einschalten.";
		}

		synchronized (this) {
			String tmp = this.preferences.getString("server_host", null);
			if (tmp != null) {
				this.serverHost = tmp;
			}
			logLine("server_host = " + this.serverHost);

			this.srtmUrl = this.preferences.getString("srtm3_url", this.srtmDefaultUrl);
			logLine("srtm3_url = " + this.srtmUrl);

			this.userName = this.preferences.getString("user", "");
			logLine("user_name = " + this.userName);
			this.trackingName = this.userName;
			logLine("tracking_name = " + this.trackingName);

			this.liveTracking = this.preferences.getBoolean("live_tracking", false);
			logLine("live_tracking = " + this.liveTracking);
			this.useSrtm3Altitude = this.preferences.getBoolean("use_srtm3_altitude", true);
			logLine("use_srtm3_altitude = " + this.useSrtm3Altitude);
			this.useBarometerAltitude = this.preferences.getBoolean("use_barometer_altitude", true);
			logLine("use_barometer_altitude = " + this.useBarometerAltitude);

			this.lapAutoMode = this.preferences.getInt("lap_auto_mode", 0);
			logLine("lap_auto_mode = " + this.lapAutoMode);
			this.lapAutoTime = this.preferences.getInt("lap_auto_time", 0);
			logLine("lap_auto_time = " + this.lapAutoTime);
			this.lapAutoDist = this.preferences.getInt("lap_auto_dist", 0);
			logLine("lap_auto_dist = " + this.lapAutoDist);

			this.calibrationDist = this.preferences.getFloat("srtm3_calibration_dist", 1.0F);
			logLine("srtm3_calibration_dist = " + this.calibrationDist);

			String line;
			line = format("accuracy_filter = %5.2f", this.accuracyFilter = this.preferences.getFloat("accuracy_filter", 50.0F));
			logLine(line);
			line = format("ascent_eps = %5.2f", this.ascentEps = this.preferences.getFloat("ascent_eps", 5.0F));
			logLine(line);
			this.pointMinDistance = this.preferences.getFloat("point_mindist", 5.0F);
			logLine("point_mindist  = " + this.pointMinDistance);
			this.breakLimit = this.preferences.getLong("break_limit", 10000L);
			logLine("break_limit = " + this.breakLimit);

			this.hrateLimit = this.preferences.getInt("user_hrate_limit", 170);
			this.logLine("user_hrate_limit  = " + this.hrateLimit);
			this.hrateLimitLow = this.hrateLimit - 10;
			this.hrateWarnLimit = this.hrateLimit;

			for (int i = 0; i < 3; ++i) {
				// Defaults are 1000, 1500 and 2000 m for slots 0 to 2.
				int limit = this.preferences.getInt("ascent_limit" + i, i * 500 + 1000);
				this.ascentLimits[i] = limit;
				this.logLine("ascent_limit" + i + "  = " + limit);
			}

			this.distanceNotifyInterval = this.preferences.getInt("distance_notify_interval", 100);
			this.logLine("distance_notify_interval  = " + this.distanceNotifyInterval);
			this.nextDistanceNotify = this.distanceNotifyInterval;
			this.ascentNotifyInterval = this.preferences.getInt("ascent_notify_interval", 100);
			this.logLine("ascent_notify_interval  = " + this.ascentNotifyInterval);
			this.nextAscentNotify = this.ascentNotifyInterval;

			this.hrateAddress = this.preferences.getString("bt_hrate_connect_address", "");
			this.logLine("bt_hrate_connect_address = " + this.hrateAddress);
			this.hrateAutoConnect = this.preferences.getBoolean("bt_hrate_auto_connect", true);
			this.logLine("bt_hrate_auto_connect = " + this.hrateAutoConnect);
			this.powerAutoConnect = this.preferences.getBoolean("bt_power_auto_connect", true);
			this.logLine("bt_power_auto_connect = " + this.powerAutoConnect);
			this.powerAddress = this.preferences.getString("bt_power_connect_address", "");
			this.logLine("bt_power_connect_address = " + this.powerAddress);
			this.cadenceAutoConnect = this.preferences.getBoolean("bt_cadence_auto_connect", true);
			this.logLine("bt_cadence_auto_connect = " + this.cadenceAutoConnect);
			this.cadenceAddress = this.preferences.getString("bt_cadence_connect_address", "");
			this.logLine("bt_cadence_connect_address = " + this.cadenceAddress);
			this.tempAutoConnect = this.preferences.getBoolean("bt_temp_auto_connect", true);
			this.logLine("bt_temp_auto_connect = " + this.tempAutoConnect);
			this.tempAddress = this.preferences.getString("bt_temp_connect_address", "");
			this.logLine("bt_temp_connect_address = " + this.tempAddress);
			this.fitAutoConnect = this.preferences.getBoolean("bt_fitness_auto_connect", true);
			this.logLine("bt_fitness_auto_connect = " + this.fitAutoConnect);
			this.fitAddress = this.preferences.getString("bt_fitness_connect_address", "");
			this.logLine("bt_fitness_connect_address = " + this.fitAddress);

			this.antHrateName = this.preferences.getString("ant_hrate_connect_name", "");
			this.logLine("ant_hrate_connect_name  = " + this.antHrateName);
			this.antPowerName = this.preferences.getString("ant_power_connect_name", "");
			this.logLine("ant_power_connect_name  = " + this.antPowerName);
			this.antCadenceName = this.preferences.getString("ant_cadence_connect_name", "");
			this.logLine("ant_cadence_connect_name  = " + this.antCadenceName);
			this.antTempName = this.preferences.getString("ant_temp_connect_name", "");
			this.logLine("ant_temp_connect_name  = " + this.antTempName);

			this.soundVolume = this.preferences.getInt("acoustic_signals_volume", 80);
			if (this.soundVolume > 100) {
				this.soundVolume = 100;
			}
			this.logLine("acoustic_signals_volume = " + this.soundVolume);

			// A fresh array of 16 is built on each call; missing entries default to "silent".
			this.soundUris = new String[16];

			for (int i = 0; i < this.soundUris.length; ++i) {
				this.soundUris[i] = this.preferences.getString("sound_uri" + i, "silent");
				this.logLine("sound_uri" + i + " = " + this.soundUris[i]);
			}
		}
	}

	/**
	 * Same as writeLine but for the live file, and errors go to the service log instead of being
	 * dropped.
	 */
	final void writeGpsLine(String line) {
		Writer writer = this.trackWriter;
		if (writer == null) {
			return;
		}
		try {
			writer.write(line, 0, line.length());
			this.trackWriter.write(10);
			this.trackWriter.flush();
		} catch (IOException e) {
			this.logLine("write_gps_line: " + e.toString());
		}
	}

	/**
	 * Resets the last-data times of all three ANT+ sensors, stops every scan and hands the rest to
	 * ServiceTask 4; ANT must already exist.
	 */
	final void restartAnt(String reason) {
		++this.antRestartCount;
		this.lastHrateTime = 0L;
		this.lastPowerTime = 0L;
		this.lastCadenceTime = 0L;
		this.logTimestamped("ANT:Restart " + this.antRestartCount + " " + reason);
		this.ANT.stopAllScans();
		new ServiceTask(4, DataService.this).launch();
	}

	/**
	 * ANT+ is used when the plugin and radio-service packages are installed and either the HAL
	 * package is installed or, with the USB service package, a USB device whose product name
	 * contains "ANT" is attached. The USB list is only scanned when the HAL package is missing;
	 * leaving the labelled block from inside the loop skips setting usbFound.
	 */
	final void detectAntPlugins() {
		PackageManager packageManager = this.getPackageManager();

		boolean hasAnt_Plugins;
		try {
			hasAnt_Plugins = packageManager.getPackageInfo("com.dsi.ant.plugins.antplus", 0) != null;
		} catch (Exception e) {
			hasAnt_Plugins = false;
		}

		boolean hasAnt_Radio_Service;
		try {
			hasAnt_Radio_Service = packageManager.getPackageInfo("com.dsi.ant.service.socket", 0) != null;
		} catch (Exception e) {
			hasAnt_Radio_Service = false;
		}

		boolean hasAnt_HAL_Service;
		try {
			hasAnt_HAL_Service = packageManager.getPackageInfo("com.dsi.ant.server", 0) != null;
		} catch (Exception e) {
			hasAnt_HAL_Service = false;
		}

		boolean hasAnt_USB_Service;
		try {
			hasAnt_USB_Service = packageManager.getPackageInfo("com.dsi.ant.usbservice", 0) != null;
		} catch (Exception e) {
			hasAnt_USB_Service = false;
		}

		this.logLine("ant_plugins = " + hasAnt_Plugins);
		this.logLine("ant_radio   = " + hasAnt_Radio_Service);
		this.logLine("ant_hal     = " + hasAnt_HAL_Service);
		this.logLine("ant_usb     = " + hasAnt_USB_Service);
		boolean usbFound = false;
		if (hasAnt_Plugins && hasAnt_Radio_Service && !hasAnt_HAL_Service && hasAnt_USB_Service) {
			usbCheck:
			{
				HashMap<String, UsbDevice> deviceList = ((UsbManager) getSystemService(Context.USB_SERVICE)).getDeviceList();
				Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
				this.logLine("USB Devices: " + deviceList.size());

				UsbDevice device;
				do {
					if (!deviceIterator.hasNext()) {
						break usbCheck;
					}

					device = deviceIterator.next();
					this.logLine(device.getDeviceName());
					this.logLine("Product Name:  " + device.getProductName());
					this.logLine("Manufacturer:  " + device.getManufacturerName());
					this.logLine("Vendor Id:     " + device.getVendorId());
					this.logLine("Product Id:    " + device.getProductId());
					this.logLine("");
				} while (device.getProductName() == null || device.getProductName().indexOf("ANT") == -1);

				usbFound = true;
			}
		}

		// Without ANT+ the field ANT stays null and a stopped/ADAPTER_NOT_DETECTED message goes
		// out for the heart-rate device.
		if (hasAnt_Plugins && hasAnt_Radio_Service && (hasAnt_HAL_Service || usbFound)) {
			this.ANT = new AntListener(DataService.this, DataService.this);
			this.ANT.startScan("all");
			return;
		}
		this.logLine("ANT+ NOT AVAILABLE.");
		this.logLine("");
		this.broadcastDeviceMessage("ant_hrate", "0", "stopped", "ADAPTER_NOT_DETECTED");
	}

	/**
	 * Active time is the wall-clock span minus breaks. Example: one hour since start (3,600,000
	 * ms), 300,000 ms of finished breaks and a current break of 20,000 ms with breakLimit 10,000
	 * gives 3,280,000 ms. A negative result is logged with its inputs and returned as 0.
	 */
	final long trackElapsedTime() {
		long t = this.currentTime - this.trackStartTime - this.breakTime;
		if (this.currentBreak >= this.breakLimit) {
			t -= this.currentBreak;
		}

		if (t < 0L) {
			logLine("");
			logLine("t = " + t);
			logLine("current_time:  " + currentTime);
			logLine("track_begin:   " + trackStartTime);
			logLine("current_break: " + currentBreak);
			logLine("total_break:   " + breakTime);
			t = 0L;
		}

		return t;
	}

	/**
	 * Rebroadcasts the state of GPS, ANT+ and the three named Bluetooth sensors, then reopens the
	 * live file for appending, closing any writer still open.
	 */
	final void resumeTrack() {
		// Get status from sensors
		this.logTimestamped("track_resume: " + this.trackBaseName);
		String val = this.gpsAvailable ? "available" : "unavailable";
		this.broadcastDeviceMessage("gps", "", val, "resume");
		if (this.ANT != null) {
			this.ANT.reportStatus();
		}

		if (!this.hrateConnection.getDeviceName().equals("")) {
			this.broadcastDeviceMessage("bt_hrate", this.hrateConnection.getDeviceName(), "available", this.hrateConnection.getAddress());
		}

		if (!this.powerConnection.getDeviceName().equals("")) {
			this.broadcastDeviceMessage("bt_power", this.powerConnection.getDeviceName(), "available", this.powerConnection.getAddress());
		}

		if (!this.cadenceConnection.getDeviceName().equals("")) {
			this.broadcastDeviceMessage("bt_cadence", this.cadenceConnection.getDeviceName(), "available", this.cadenceConnection.getAddress());
		}

		if (trackWriter != null) {
			try {
				this.trackWriter.close();
			} catch (IOException e) {
				logLine("track_resume: " + e.toString());
			}
		}

		this.trackWriter = null;

		try {
			this.trackWriter = new FileWriter(this.gpsLiveFile, true);
		} catch (IOException e) {
			logLine("track_resume: " + e.toString());
		}
	}

	/**
	 * Nothing is sent unless tracking is active, live tracking is on and a tracking name is set;
	 * trackingStarted is cleared, so the next recordPoint sends "trk_begin" instead of a point.
	 */
	final void sendTrackingUpdate(String type) {
		if (!this.trackingActive) {
			return;
		}
		if (!this.liveTracking) {
			return;
		}
		if (this.trackingName.equals("")) {
			return;
		}
		synchronized (this) {
			this.logTimestamped("tracking: " + type);
		}

		this.trackingStarted = false;
		new TrackingSendTask(DataService.this, type, 0).launch();
	}

	/**
	 * Forwards every status as a device message; "available" adds a toast and plays soundEvent
	 * only when it is not -1 and the connection reports a connect count of 0.
	 */
	final void onBluetoothStatus(BleConnection sender, String msg, String deviceName, String status, String deviceAddress, int soundEvent) {
		broadcastDeviceMessage(msg, deviceName, status, deviceAddress);
		if (status.equals("connected")) {
			return;
		}
		if (status.equals("available")) {
			postToast(deviceName);
			if (soundEvent != -1 && sender.getConnectCount() == 0) {
				playSoundEvent(soundEvent);
			}
		} else if (status.equals("disconnected")) {
			postToast("Disconnecting");
		}
	}

	/**
	 * A cancel by the user is reported with the value "user".
	 */
	final void broadcastDeviceMessage(String msg, String deviceName, String status, String deviceAddress) {
		if (deviceAddress != null && deviceAddress.equals("USER_CANCELLED")) {
			deviceAddress = "user";
		}

		this.logLine("");
		this.logTimestamped("device message");
		this.logLine(format("%s %s %s %s", msg, deviceName, status, deviceAddress));
		Intent intent = new Intent("STRACKS_UPDATE_DEVICE_MESSAGE");
		intent.putExtra("device", msg);
		intent.putExtra("name", deviceName);
		intent.putExtra("msg", status);
		intent.putExtra("val", deviceAddress);
		this.sendBroadcast(intent);
	}

	/**
	 * Acts only on a real change, so repeated reports of the same state neither rebroadcast nor
	 * replay sounds 3 and 4.
	 */
	final void setGpsAvailable(String from, boolean available) {
		if (available == this.gpsAvailable) {
			return;
		}
		if (available) {
			this.broadcastDeviceMessage("gps", "", "available", from);
			this.playSoundEvent(3);
		} else {
			this.broadcastDeviceMessage("gps", "", "unavailable", from);
			this.playSoundEvent(4);
		}

		this.gpsAvailable = available;
		this.updateTrackNotification();
	}

	/**
	 * Processes the current fix once per call: broadcasts a STRACKS_UPDATE_TRACKPOINT intent with
	 * position, altitudes, sensors and course match, and while recording appends a data line,
	 * updates distance, breaks and ascent and plays alerts. It returns early without a fix or
	 * while waiting for SRTM3 data, and stops after the broadcast when not recording.
	 */
	public final void updateTrackpoint() {
		// Indoor mode advances the simulated distance by indoorSpeed metres per call, e.g. 8.0
		// adds 8 m each time; setIndoorDistance turns that into a new position.
		if (indoorMode) {
			float fixedSpeed = indoorSpeed;
			if (fixedSpeed > 0.0F) {
				setIndoorDistance(wheelDistance + fixedSpeed, fixedSpeed);
			}
		}
		Location loc = this.currentLocation;
		if (loc == null) {
			return;
		}
		long time = now();
		this.currentTime = time;
		Intent intent = new Intent("STRACKS_UPDATE_TRACKPOINT");
		intent.putExtra("time", time);
		// SRTM3 downloads run only while tracking is active. Until a height is found, up to 10
		// calls return before broadcasting anything, -9999 meaning no elevation; after success or
		// the tenth try srtmAttempts is at least 10 and the wait is skipped.
		altitudeSource.setDownloadEnabled(trackingActive);
		// wait up to 10 updates for the SRTM3 tile to become available
		if (useSrtm3Altitude && ++srtmAttempts <= 10) {
			if (altitudeSource.getElevationAt(loc) == -9999.0) {
				if (srtmAttempts == 10) {
					logLine("");
					logTimestamped(format("SRTM3: timeout (%d)", srtmAttempts));
				}
				return;
			}
			logLine("");
			logTimestamped(format("SRTM3: ok (%d)", srtmAttempts));
			srtmAttempts = 10;
		}
		double longitude = loc.getLongitude();
		double latitude = loc.getLatitude();
		double altitude = loc.getAltitude();
		float speed = loc.getSpeed();
		float accuracy = loc.getAccuracy();
		if (Build.VERSION.SDK_INT >= 26) {
			loc.getVerticalAccuracyMeters();
		}
		double closestCourseDist = Double.MAX_VALUE;
		// Waypoint lookup runs only for real fixes (not the start placeholder), while no target is
		// set, for at most 10 fixes more accurate than waypointRadius; the nearest waypoint
		// becomes the target only if it lies within that radius.
		if (loc != lastKnownLocation && this.waypointTarget == null) {
			if (waypointSearchCount < 10) {
				double radius = this.waypointRadius;
				if (accuracy < radius) {
					waypointSearchCount++;
					if (waypoints != null) {
						long startMillis = System.currentTimeMillis();
						Waypoint nearest = null;
						double nearestDist = Double.MAX_VALUE;
						for (int i = 0; i < waypoints.length; i++) {
							Waypoint waypoint = waypoints[i];
							double dist = loc.distanceTo(waypoint.getLocation());
							if (dist < nearestDist) {
								nearestDist = dist;
								nearest = waypoint;
							}
						}
						if (nearestDist <= radius) {
							this.waypointTarget = nearest.getLocation();
							waypointName = nearest.getName();
						} else {
							this.waypointTarget = null;
							waypointName = "null";
						}
						synchronized (this) {
							logLine("");
							logTimestamped("find_waypoint " + this.waypointSearchCount);
							logLine(format("%s  %.2f m  %d msec", waypointName, nearestDist, System.currentTimeMillis() - startMillis));
						}
					}
				}
			}
		}
		Location home = this.homeLocation;
		double homeDist = home != null ? home.distanceTo(loc) : -9999.0;
		Location target = this.waypointTarget;
		double waypointDist = target != null ? target.distanceTo(loc) : -9999.0;
		// The change to the bearing from the last track point is wrapped into -180..180, and only
		// turns above 15 degrees move the bearing, by half the change. Example: bearing 10, new
		// bearing -60 gives -70, so the bearing becomes -25 and then 335.
		Location previous = lastTrackLocation;
		if (previous != null && loc != previous) {
			float delta = previous.bearingTo(loc) - bearing;
			if (delta > 180.0F) {
				delta -= 360.0F;
			}
			if (delta < -180.0F) {
				delta += 360.0F;
			}
			if (Math.abs(delta) > 15.0F) {
				bearing = delta / 2.0F + bearing;
			}
			float heading = bearing;
			if (heading < 0.0F) {
				bearing = heading + 360.0F;
			} else if (heading > 360.0F) {
				bearing = heading - 360.0F;
			}
		}
		this.speed = loc.getSpeed();
		double srtmDist;
		double srtmAltitude;
		// srtmAltitude is the reader's averaged elevation and srtmDist the distance to the nearest
		// SRTM3 grid point; both are -9999 when SRTM3 is off.
		if (useSrtm3Altitude) {
			srtmAltitude = altitudeSource.getAverageElevation(loc);
			srtmDist = loc.distanceTo(SrtmTileReader.roundToGrid(loc));
			srtmGridLocation = SrtmTileReader.roundToGrid(loc);
		} else {
			srtmAltitude = -9999.0;
			srtmDist = -9999.0;
		}
		double gpsAltitude;
		// The start placeholder uses its own altitude; every real fix enters the 32-slot ring.
		// Example: after fixes at 500, 503 and 506 m, writeIndex is 3 and gpsAltitude is 503.
		// writeIndex keeps growing and only its remainder picks the slot.
		if (loc == this.lastKnownLocation) {
			gpsAltitude = altitude;
		} else {
			// ring buffer of the last 32 locations, altitude averaged over the last 8
			AltitudeHistory history = altitudeHistory;
			Location[] locations = history.locations;
			int index = history.writeIndex;
			int count = index + 1;
			history.writeIndex = count;
			locations[index % 32] = loc;
			if (8 <= count) {
				count = 8;
			}
			double altitudeSum = 0.0;
			for (int i = 0; i < count; i++) {
				int slot = (history.writeIndex - i - 1) % 32;
				altitudeSum += history.locations[slot].getAltitude();
			}
			history.averageAltitude = (float) (altitudeSum / count);
			int speedCount = history.writeIndex;
			if (4 <= speedCount) {
				speedCount = 4;
			}
			for (int i = 0; i < speedCount; i++) {
				int slot = (history.writeIndex - i - 1) % 32;
				history.locations[slot].getSpeed();
			}
			gpsAltitude = altitudeHistory.averageAltitude;
		}
		// Calibration source, first match wins: a waypoint target not used before and within
		// waypointRadius; an SRTM3 height when no place was used yet or the grid point is closer
		// than calibrationDist; otherwise the averaged GPS altitude, only while no place was used
		// and fewer than 25 calibrations ran. Indoors or without a pressure reading nothing is
		// calibrated.
		if (!indoorMode && barometerSensor != null && useBarometerAltitude && pressure > 0.0F) {
			Location waypoint = this.waypointTarget;
			if (waypoint != null && calibrationLocation != waypoint && waypointDist < this.waypointRadius) {
				calibrateBaro(waypointName, waypoint.getAltitude(), this.waypointTarget, waypointDist, accuracy);
			} else if (srtmAltitude != -9999.0 && (calibrationLocation == null || srtmDist < calibrationDist)) {
				calibrateBaro("srtm3", srtmAltitude, srtmGridLocation, srtmDist, accuracy);
			} else if (calibrationLocation == null && calibrationCount < 25) {
				calibrateBaro("gps", gpsAltitude, null, 0.0, accuracy);
			}
		}
		if (course != null && !indoorMode) {
			System.currentTimeMillis();
			ClimbTracker crs = course;
			int index = coursePointIndex;
			double onDist = onCourseThreshold;
			// Starts from the last matched point; if the fix is still within onCourseThreshold of
			// it that point is kept, otherwise the closest point among indexes index-100 to
			// index+99 is taken.
			if (index < 0) {
				index = 0;
			}
			// search the neighbourhood of the last course point if we moved away from it
			if (!(loc.distanceTo(crs.points[index].location) < onDist)) {
				int from = index - 100;
				index += 100;
				if (from < 0) {
					from = 0;
				}
				LocationPoint[] points = crs.points;
				if (index > points.length) {
					index = points.length;
				}
				int best = -1;
				for (; from < index; from++) {
					double dist = crs.points[from].location.distanceTo(loc);
					if (dist < closestCourseDist) {
						best = from;
						closestCourseDist = dist;
					}
				}
				index = best;
			}
			ClimbTracker crs1 = course;
			Location closest = crs1.points[index].location;
			double closestDist = loc.distanceTo(closest);
			Location projected = new Location("gps");
			projected.setLongitude(closest.getLongitude());
			projected.setLatitude(closest.getLatitude());
			// refine the closest point along the neighbouring segments in 5 m steps
			for (int step = -1; step <= 1; step++) {
				int neighbor = index + step;
				if (neighbor != index && neighbor >= 0 && neighbor < crs1.points.length - 1) {
					Location next = crs1.getLocation(neighbor);
					// Steps of about 5 m along the segment to a neighbour: 23 m gives segments 4
					// and parts 5, and the loop checks the points 2/5, 3/5 and 4/5 of the way,
					// using the spherical law of cosines on a 6,371,000 m sphere. It stops at the
					// first point that is not closer; the cosine is clamped because rounding can
					// push it outside acos's range.
					int segments = (int) (closest.distanceTo(next) / 5.0);
					double lonDiff = next.getLongitude() - closest.getLongitude();
					double parts = segments + 1;
					double lonStep = lonDiff / parts;
					double latStep = (next.getLatitude() - closest.getLatitude()) / parts;
					double lon = closest.getLongitude() + lonStep;
					double lat = closest.getLatitude() + latStep;
					while (--segments > 0) {
						lon += lonStep;
						lat += latStep;
						double locLongitude = loc.getLongitude();
						double lat1 = loc.getLatitude() * 0.017453292519943295;
						double lat2 = 0.017453292519943295 * lat;
						double sin = Math.sin(lat1);
						double sinProduct = Math.sin(lat2) * sin;
						double cos = Math.cos(lat1);
						double cosProduct = Math.cos(lat2) * cos;
						double cosAngle = Math.cos(locLongitude * 0.017453292519943295 - lon * 0.017453292519943295) * cosProduct
								+ sinProduct;
						if (cosAngle > 1.0) {
							cosAngle = 1.0;
						}
						if (cosAngle < -1.0) {
							cosAngle = -1.0;
						}
						double dist = Math.acos(cosAngle) * 6.371E06;
						if (!(dist < closestDist)) {
							break;
						}
						projected.setLongitude(lon);
						projected.setLatitude(lat);
						closestDist = dist;
					}
				}
			}
			courseLocation = projected;
			double courseDist = loc.distanceTo(projected);
			coursePointIndex = index;
			courseClosestDist = courseDist;
			// Only the first four off-course fixes in a row are logged; a fix within
			// onCourseThreshold logs the return and resets the count, and fixes between the two
			// thresholds leave the count unchanged.
			if (courseDist >= offCourseThreshold) {
				int count = offCourseCount + 1;
				offCourseCount = count;
				if (count <= 4) {
					logTimestamped(format("Off Course %d  p = %d  d = %.1f", count, index, courseDist));
				}
			}
			if (courseDist <= onCourseThreshold) {
				int count = offCourseCount;
				if (count > 0) {
					logTimestamped(format("On Course %d  p = %d  d = %.1f", count, index, courseDist));
					offCourseCount = 0;
				}
			}
			// Alerts fire only on state changes: course lost once offCourseCount reaches
			// offCourseLimit while on course, course found at the first fix with a zero count
			// while off course. A "tts" setting becomes a text with a colon-separated second part
			// in the chosen language.
			if (onCourse) {
				if (offCourseCount >= offCourseLimit) {
					logLine("COURSE LOST");
					onCourse = false;
					String sound = soundUris[15];
					if (sound.equals("tts")) {
						if (language.equals("Deutsch")) {
							sound = format("tts:Warnung:Abweichung vom Kurs");
						} else {
							sound = format("tts:Warning:Course lost");
						}
					}
					playSound(sound);
				}
			} else if (offCourseCount == 0) {
				logLine("COURSE FOUND");
				onCourse = true;
				String sound = soundUris[14];
				if (sound.equals("tts")) {
					if (language.equals("Deutsch")) {
						sound = format("tts:Hinweis:Kurs gefunden");
					} else {
						sound = format("tts:Notice:Course found");
					}
				}
				playSound(sound);
			}
		}
		intent.putExtra("lon", longitude);
		intent.putExtra("lat", latitude);
		intent.putExtra("alt", altitude);
		intent.putExtra("dst", totalDistance);
		intent.putExtra("spd", speed);
		intent.putExtra("acc", accuracy);
		// Course data is added only while recording and after a match exists.
		if (trackWriter != null) {
			if (coursePointIndex != -1) {
				double crsDist = course.getDistance(coursePointIndex);
				int curIndex = coursePointIndex;
				double crsAscent = course.points[curIndex].ascent;
				intent.putExtra("crs_index", curIndex);
				intent.putExtra("crs_lon", courseLocation.getLongitude());
				intent.putExtra("crs_lat", courseLocation.getLatitude());
				intent.putExtra("crs_dst", crsDist);
				intent.putExtra("crs_asc", crsAscent);
				intent.putExtra("crs_closest_dst", courseClosestDist);
				intent.putExtra("crs_on_track", onCourse);
			}
		}
		intent.putExtra("gps_alt", gpsAltitude);
		intent.putExtra("srtm3_alt", srtmAltitude);
		intent.putExtra("srtm3_dist", srtmDist);
		intent.putExtra("home_dist", homeDist);
		intent.putExtra("speed", this.speed);
		intent.putExtra("heading", bearing);
		double baroAltitude = currentBaroAltitude();
		intent.putExtra("baro_alt", baroAltitude);
		intent.putExtra("prs", pressure);
		intent.putExtra("prsnn", seaLevelPressure);
		intent.putExtra("cali", calibrationCount);
		// Sensor extras are left out while their value is zero or -1; temperature is left out only
		// at exactly 0.
		if (heartRate > 0) {
			intent.putExtra("hrt", heartRate);
		}
		if (hrvValue > 0) {
			intent.putExtra("hrvt", hrvValue);
		}
		if (artefacts > 0) {
			intent.putExtra("artefacts", artefacts);
		}
		if (heartRateRecovery > 0.0F) {
			intent.putExtra("hrr", heartRateRecovery);
		}
		if (sdnn > 0.0F) {
			intent.putExtra("sdnn", sdnn);
		}
		if (rmssd > 0.0F) {
			intent.putExtra("rmssd", rmssd);
		}
		if (pnn50 > 0.0F) {
			intent.putExtra("pnn50", pnn50);
		}
		if (power > 0) {
			intent.putExtra("pwr", power);
		}
		if (torque > 0.0F) {
			intent.putExtra("trq", torque);
		}
		if (cadence > 0.0F) {
			intent.putExtra("cad", cadence);
		}
		if (temperature != 0.0F) {
			intent.putExtra("temp", temperature);
		}
		if (wheelSpeed > 0.0F) {
			intent.putExtra("wheel_spd", wheelSpeed);
		}
		if (wheelDistance > 0.0F) {
			intent.putExtra("wheel_dst", wheelDistance);
		}
		// && binds tighter than ||, so this is a time lap in mode 1 or a distance lap in mode 2.
		// The lap counter also advances while stopped, but the sound and "#lap" marker need an
		// open writer.
		long lapTime = lapAutoTime * 60000;
		int lapDist = lapAutoDist * 1000;
		int mode = lapAutoMode;
		if (mode == 1 && time > lapStartTime + lapTime || mode == 2 && totalDistance > lapStartDistance + lapDist) {
			lapCount++;
			lapStartTime = time;
			lapStartDistance = totalDistance;
			if (trackWriter != null) {
				playSoundEvent(7);
				writeGpsLine("#lap");
			}
			intent.putExtra("lap", lapCount);
		}
		sendBroadcast(intent);
		// Not recording: with a live file and at least one track point, the time since stopTime is
		// added to breakTime and stopTime moves up, so a stop at 1,000 s and a call at 1,005 s
		// adds 5 s. With no track and live tracking on, the fix is uploaded as a "point".
		if (trackWriter == null) {
			if (this.gpsLiveFile.exists()) {
				if (lastTrackLocation != null) {
					long stop = stopTime;
					if (stop > 0L) {
						long now = this.currentTime;
						breakTime = now - stop + breakTime;
						stopTime = now;
					}
				}
				updateTrackNotification();
			} else if (liveTracking) {
				recordPoint("point", time, loc, gpsAltitude, srtmAltitude, baroAltitude, 0.0F, 0.0, 0.0, heartRate);
			}
			return;
		}
		Location lastLocation = lastTrackLocation;
		// The first point after begin or restart becomes the reference: start pressure and
		// barometric altitude are noted and no distance is added.
		if (lastLocation == null) {
			startPressure = pressure;
			startAltitude = currentBaroAltitude();
			lastTrackLocation = loc;
		} else {
			long dt = time - lastLocation.getTime();
			double dist = loc.distanceTo(lastTrackLocation);
			double acc = accuracy;
			double minDist = pointMinDistance;
			// A point counts as movement only beyond min(accuracy, pointMinDistance), e.g.
			// accuracy 12 m and minimum 5 m gives 5 m. Shorter moves set the current break to the
			// time since the last moving point and play sound 6 when it first reaches breakLimit.
			if (dist < (!(acc < minDist) ? acc : minDist)) {
				long brk = currentBreak;
				long limit = breakLimit;
				if (brk < limit && dt >= limit) {
					playSoundEvent(6);
				}
				currentBreak = dt;
			} else {
				// Moving: distance and the ascent channels advance (barometer only with a sensor),
				// and a break that had reached breakLimit is added to breakTime with sound 5
				// before it resets.
				float distance = totalDistance = (float) (totalDistance + dist);
				ascentTracker.addSample(0, altitude, distance, acc);
				ascentTracker.addSample(1, srtmAltitude, totalDistance, acc);
				if (barometerSensor != null) {
					ascentTracker.addSample(2, baroAltitude, totalDistance, acc);
				}
				if (currentBreak >= breakLimit) {
					playSoundEvent(5);
					breakTime += dt;
				}
				currentBreak = 0L;
				lastTrackLocation = loc;
			}
		}
		float distance = totalDistance;
		float currentPressure = pressure;
		int hrate = heartRate;
		int currentPower = power;
		float currentCadence = cadence;
		float currentTemperature = temperature;
		try {
			// Column order matches the header written by begin.
			writeGpsLine(format("%d %.6f %.6f %.1f %.1f %.1f %.1f %.1f %.2f %.2f %.1f %d %d %.1f %.1f", time, longitude,
					latitude, altitude, accuracy, gpsAltitude, srtmAltitude, baroAltitude, distance, speed,
					currentPressure, hrate, currentPower, currentCadence, currentTemperature));
		} catch (Exception e) {
			logLine("write_data: " + e.toString());
		}
		pointCount++;
		double ascent = currentAscent();
		if (liveTracking && accuracy > 0.0F) {
			recordPoint("trkpoint", time, loc, gpsAltitude, srtmAltitude, baroAltitude, speed, totalDistance, ascent, heartRate);
		}
		// With volume 0 none of the checks below run, so the heart-rate warning state and the next
		// ascent and distance thresholds stay put until sound is back on.
		if (this.soundVolume == 0) {
			return;
		}
		// Heart-rate warning hysteresis: after a warning hrateWarnLimit is set to 1000, so it
		// cannot fire again until the rate drops to hrateLimitLow, which restores it.
		if (heartRate >= this.hrateWarnLimit) {
			this.hrateWarnLimit = 1000;
			playSoundEvent(8);
		}
		if (heartRate <= hrateLimitLow) {
			this.hrateWarnLimit = hrateLimit;
		}
		// This is evaluated before ascentLimitIndex advances, so DelayedCommandTask learns whether a
		// regular ascent announcement is also due on this same point.
		boolean ascentReached = ascent >= nextAscentNotify;
		// Thanks to the 100000 sentinel the index stops at 3 as long as ascent stays below 100000.
		if (ascent >= ascentLimits[ascentLimitIndex]) {
			synchronized (this) {
				logTimestamped("Total Ascent Limit");
				logLine("ascent = " + ascent);
				logLine("index = " + ascentLimitIndex);
				logLine("");
			}
			int limitIndex = ascentLimitIndex++;
			new DelayedCommandTask(this, ascentReached, limitIndex).launch();
		}
		// Announces the threshold reached, not the exact ascent, then skips every threshold
		// already passed: interval 100, ascent 257 and next 200 announces "200" and next becomes
		// 300.
		if (ascentReached) {
			String sound = soundUris[10];
			if (sound.equals("tts")) {
				if (language.equals("Deutsch")) {
					sound = format("tts:Aufstieg:%d Meter", nextAscentNotify);
				} else {
					sound = format("tts:Total Ascent:%d Meters", nextAscentNotify);
				}
			}
			playSound(sound);
			while (ascent >= nextAscentNotify) {
				nextAscentNotify += ascentNotifyInterval;
			}
		}
		// Same for distance in kilometres: interval 10, 20,400 m and next 20 announces 20 km and
		// next becomes 30.
		if (totalDistance >= nextDistanceNotify * 1000) {
			String sound = soundUris[9];
			if (sound.equals("tts")) {
				if (language.equals("Deutsch")) {
					sound = format("tts:Distanz:%d Kilometer", nextDistanceNotify);
				} else {
					sound = format("tts:Total Distance:%d Kilometers", nextDistanceNotify);
				}
			}
			playSound(sound);
			while (totalDistance >= nextDistanceNotify * 1000) {
				nextDistanceNotify += distanceNotifyInterval;
			}
		}
	}

	/**
	 * Shows the status text when no track exists; otherwise builds title, elapsed/break times and
	 * a distance-ascent-speed line, then broadcasts the state. Metres × 3600 / milliseconds is
	 * km/h, so 15,000 m in 3,600,000 ms gives 15.0. Distance shows metres below 1 km, two decimals
	 * below 10 km and one above; break time drops the hours field when it is 0.
	 */
	final void updateTrackNotification() {
		if (!this.gpsLiveFile.exists()) {
			this.showStatusNotification();
		} else {
			long elapsedTime = this.trackElapsedTime();
			long tbrk = this.breakTime;
			if (this.currentBreak >= this.breakLimit) {
				tbrk += this.currentBreak;
			}

			double speed = elapsedTime > 0L ? this.totalDistance * 3600.0F / elapsedTime : 0.0D;
			double ascent = this.currentAscent();

			String trackTitle = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(this.trackStartTime);
			int seconds = (int) (tbrk / 1000L);
			int hours = seconds / 3600;
			int rest = seconds - hours * 3600;
			int minutes = rest / 60;
			int secs = rest - minutes * 60;
			String breakText = hours == 0 ? format("%02d:%02d", minutes, secs) : format("%d:%02d:%02d", hours, minutes, secs);
			String trackStats = formatDuration(elapsedTime) + "  /  " + breakText;

			String message;
			if (this.totalDistance < 1000.0F) {
				message = format("%.0f m ", this.totalDistance);
			} else if (this.totalDistance < 10000.0F) {
				message = format("%.2f km", this.totalDistance / 1000.0F);
			} else {
				message = format("%.1f km", this.totalDistance / 1000.0F);
			}

			message = message + format("    %4.0f\u2191m", ascent);
			message = message + format("     %4.1f km/h", speed);
			this.showTrackNotification(trackTitle, trackStats, message);
			this.broadcastState();
		}
	}

	/**
	 * Also stamps lastHrateTime for the timeout check and keeps the highest rate passed here in
	 * maxHeartRate.
	 */
	final void setHeartRate(int hrate) {
		this.lastHrateTime = now();
		this.heartRate = hrate;
		if (hrate > this.maxHeartRate) {
			this.maxHeartRate = hrate;
		}
	}

	final void setTemperature(float value) {
		this.temperature = value;
	}

	/**
	 * Moving average over the last 7 values kept as a running sum: the value leaving the slot is
	 * subtracted and the new one added, slots starting at 0. Until the buffer is full the sum is
	 * divided by the sample count, so 200 then 220 gives 420 / 2 = 210; the result is rounded half
	 * up.
	 */
	final void updatePowerAverage(float value) {
		this.lastPowerTime = now();
		int count = this.powerIndex;
		float[] buffer = this.powerBuffer;
		int slot = count % buffer.length;
		float sum = this.powerSum = this.powerSum + value - buffer[slot];
		buffer[slot] = value;
		int n = count + 1;
		this.powerIndex = n;
		this.power = (int) (sum / (n >= buffer.length ? buffer.length : n) + 0.5F);
	}

	/**
	 * "break" requires currentBreak strictly above breakLimit, while elapsed and break times use
	 * "at least", so at exactly the limit the state is still "moving".
	 */
	final void broadcastState() {
		long t = this.trackElapsedTime();
		long d = this.breakTime;
		if (this.currentBreak >= this.breakLimit) {
			d += this.currentBreak;
		}

		double ascent = this.currentAscent();
		String trackH1 = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(this.trackStartTime);
		Intent intent = new Intent("STRACKS_UPDATE_PROVIDER");
		String state;

		if (this.trackWriter == null) {
			state = "stopped";
		} else if (this.currentBreak > this.breakLimit) {
			state = "break";
		} else {
			state = "moving";
		}

		intent.putExtra("state", state);
		intent.putExtra("name", trackH1);
		intent.putExtra("time", t);
		intent.putExtra("break", d);
		intent.putExtra("dist", this.totalDistance);
		intent.putExtra("alt", this.currentBaroAltitude());
		intent.putExtra("asc", ascent);
		intent.putExtra("spd", this.speed);
		intent.putExtra("hrt", this.heartRate);
		intent.putExtra("hrtmax", this.maxHeartRate);
		intent.putExtra("pwr", this.power);

		if (course != null) {
			if (this.coursePointIndex != -1) {
				double crsDist = course.getDistance(coursePointIndex);
				int curIndex = coursePointIndex;
				LocationPoint curTP = course.points[curIndex];
				double crsAscent = curTP.ascent;
				intent.putExtra("crs_index", curIndex);
				intent.putExtra("crs_lon", courseLocation.getLongitude());
				intent.putExtra("crs_lat", courseLocation.getLatitude());
				intent.putExtra("crs_dst", crsDist);
				intent.putExtra("crs_asc", crsAscent);
				intent.putExtra("crs_closest_dst", courseClosestDist);
				intent.putExtra("crs_on_track", onCourse);
			}
		}
		sendBroadcast(intent);
	}

	/**
	 * Same running average as power with 5 slots, kept as a float without rounding.
	 */
	final void updateTorque(float value) {
		int count = this.torqueIndex;
		float[] buffer = this.torqueBuffer;
		int slot = count % buffer.length;
		float sum = this.torqueSum = this.torqueSum + value - buffer[slot];
		buffer[slot] = value;
		int n = count + 1;
		this.torqueIndex = n;
		this.torque = sum / (n >= buffer.length ? buffer.length : n);
	}

	/**
	 * Distances that do not grow are ignored. Without a course the position runs on a circle; with
	 * one it is interpolated between the two course points around the distance, and the course
	 * match is set directly as on course.
	 */
	final void setIndoorDistance(float distance, float speed) {
		if (distance <= wheelDistance) {
			return;
		}
		wheelDistance = distance;
		wheelSpeed = speed;
		ClimbTracker crs = course;
		if (crs == null) {
			// no course: move along a circle of 1000 m circumference around the last known location
			double altitude;
			double latitude;
			double longitude;
			if (lastKnownLocation != null) {
				longitude = lastKnownLocation.getLongitude();
				latitude = lastKnownLocation.getLatitude();
				altitude = lastKnownLocation.getAltitude();
			} else {
				latitude = 0.0;
				longitude = 0.0;
				altitude = 0.0;
			}
			// The angle grows 2π per 1000 m and 159.15494 m is 1000 / 2π, the radius. 2.0015087E7
			// equals π × 6,371,000 m, so 180 divided by it converts metres to degrees, with
			// longitude widened by 1 / cos(latitude). Example: 250 m gives angle π/2, placing the
			// point 159 m north of the centre.
			double angle = distance * 6.283185307179586 / 1000.0;
			double dx = Math.cos(angle) * 159.15494309189535;
			double lat = Math.sin(angle) * 159.15494309189535 * 180.0 / 2.001508679602057E07 + latitude;
			double lon = dx * 180.0 / (Math.cos(3.141592653589793 * lat / 180.0) * 2.001508679602057E07) + longitude;
			currentLocation = new Location("stracks");
			currentLocation.setLatitude(lat);
			currentLocation.setLongitude(lon);
			currentLocation.setAltitude(altitude);
			currentLocation.setAccuracy(5.0F);
			currentLocation.setSpeed(wheelSpeed);
			currentLocation.setTime(now());
			return;
		}
		double dist = distance;
		int i;
		// i ends at the last point whose course distance is at or below dist: points at 0, 100 and
		// 250 m with dist 130 give i 1 and offset 30 of a 150 m segment, one fifth of the way.
		// Past the last point currentLocation is left unchanged but the match still moves to the
		// last point.
		for (i = 0; i < crs.points.length && dist >= crs.getDistance(i); i++) {
		}
		i--;
		if (i < course.points.length - 1) {
			double offset = dist - course.getDistance(i);
			int next = i + 1;
			double segment = course.getDistance(next) - course.getDistance(i);
			Location from = course.getLocation(i);
			double longitude = from.getLongitude();
			double latitude = from.getLatitude();
			double altitude = from.getAltitude();
			Location to = course.getLocation(next);
			double longitude1 = to.getLongitude();
			double latitude1 = to.getLatitude();
			double altitude1 = to.getAltitude();
			currentLocation = new Location("stracks");
			currentLocation.setLongitude((longitude1 - longitude) * offset / segment + longitude);
			currentLocation.setLatitude((latitude1 - latitude) * offset / segment + latitude);
			currentLocation.setAltitude((altitude1 - altitude) * offset / segment + altitude);
			currentLocation.setAccuracy(5.0F);
			currentLocation.setSpeed(wheelSpeed);
			currentLocation.setTime(now());
		}
		coursePointIndex = i;
		courseLocation = currentLocation;
		onCourse = true;
		courseClosestDist = 0.0;
	}

	/**
	 * Logs the event name and plays soundUris[event].
	 */
	final void playSoundEvent(int event) {
		logLine("");
		logTimestamped("SOUND: " + sTracksRoot.eventNames[event]);
		playSound(this.soundUris[event]);
	}

	/**
	 * Volume follows the square root of soundVolume: sqrt(80)/10 is about 0.89, so with a maximum
	 * of 15 the stream is set to 13, and soundVolume 25 gives 7. A silent ringer only shows a
	 * toast and volume 0 plays nothing.
	 */
	final void playSound(String sound) {
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			postToast("RingerMode: Silent");
			return;
		}

		int maxVolume = this.audioManager.getStreamMaxVolume(this.soundStream);
		int curVolume = (int) (Math.sqrt(this.soundVolume) / 10.0D * maxVolume);

		if (sound.startsWith("tts:")) {
			logTimestamped("play_sound");
		}

		logLine("uri = " + sound);
		logLine("vol = " + curVolume + " / " + maxVolume);

		if (curVolume == 0) {
			return;
		}

		if (sound.equals("silent")) {
			return;
		}

		if (sound.equals("")) {
			return;
		}

		// Text after "tts:" is split at its first colon: "tts:Total Distance:20 Kilometers" passes
		// "Total Distance" and "20 Kilometers" to TtsInitListener, and without a colon the second
		// part is empty. A new TextToSpeech engine is created on each call.
		if (sound.startsWith("tts:") && sound.length() > 4) {
			String text = sound.substring(4);
			int pos = text.indexOf(":");
			if (pos == -1) {
				tts = new TextToSpeech(this, new TtsInitListener(this, curVolume, text, ""));
			} else {
				String tts_text = text.substring(0, pos);
				String tts_utt_id = text.substring(pos + 1);
				tts = new TextToSpeech(this, new TtsInitListener(this, curVolume, tts_text, tts_utt_id));
			}
			return;
		}

		String packageName = getPackageName();
		String asset = null;
		// Built-in names map to bundled audio, some quieter (beep at half, three others at 70
		// percent); the file is cached in tmpDir and shared through FileProvider with the package
		// name as authority. "default" is the system notification sound and anything else is
		// parsed as a URI.
		if (sound.equals("beep")) {
			curVolume = (int) (curVolume * 0.5F);
			asset = "beep1000.mp3";
		} else if (sound.equals("ecg")) {
			curVolume = (int) (curVolume * 0.7F);
			asset = "ecg3500.mp3";
		} else if (sound.equals("theetone")) {
			curVolume = (int) (curVolume * 0.7F);
			asset = "theetone.mp3";
		} else if (sound.equals("soft_bell")) {
			curVolume = (int) (curVolume * 0.7F);
			asset = "soft_bell.mp3";
		} else if (sound.equals("jodel")) {
			asset = "jodel.mp3";
		} else if (sound.equals("hawkcall")) {
			asset = "hawkcall.mp3";
		} else if (sound.equals("cowbell")) {
			asset = "cowbell.mp3";
		} else if (sound.equals("arcturus")) {
			asset = "arcturus.ogg";
		}

		Uri uri;
		if (asset != null) {
			File file = new File(tmpDir, asset);
			soundFileCache.ensureCached(file, "audio/" + asset);
			uri = FileProvider.getUriForFile(this, packageName, file);
		} else {
			uri = sound.equals("default") ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(sound);
		}

		// A preparation error leaves a toast and log entry and returns without changing the
		// volume; on success the stream volume is set, the completion listener attached and
		// soundPlaybackCount raised before playback starts.
		MediaPlayer player = mediaPlayer = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(this, uri);
			mediaPlayer.prepare();
		} catch (Exception e) {
			logLine("MediaPlayer Exception");
			logLine(e.toString());
			postToast("Cannot play " + sound);
			return;
		}

		this.audioManager.setStreamVolume(this.soundStream, curVolume, 0);
		this.mediaPlayer.setOnCompletionListener(new CompletionListener(DataService.this));
		++this.soundPlaybackCount;
		this.mediaPlayer.start();
	}

	/**
	 * The barometer channel wins when a sensor exists and is enabled, then SRTM3 when enabled,
	 * else GPS.
	 */
	final double currentAscent() {
		if (barometerSensor != null && useBarometerAltitude) {
			return ascentTracker.getAscent(2);
		}
		if (useSrtm3Altitude) {
			return ascentTracker.getAscent(1);
		}
		return ascentTracker.getAscent(0);
	}

	/**
	 * Each value is stored as int in heartRateRecovery and added to the statistics; oldest samples
	 * are dropped while their sum exceeds hrvWindow × 1000 or the buffer is at capacity, so one
	 * slot stays free. With hrvWindow 120 the kept samples sum to at most 120,000, and hrvValue
	 * holds that sum.
	 */
	final void updateHrv(float hr) {
		int interval = (int) hr;
		this.heartRateRecovery = interval;
		this.hrvCalculator.addSample(interval);

		// truncate to last interval
		while (this.hrvCalculator.getSum() > hrvWindow * 1000 || this.hrvCalculator.getCount() == this.hrvCalculator.getCapacity()) {
			this.hrvCalculator.removeOldest();
		}

		this.hrvValue = (int) this.hrvCalculator.getSum();
		this.artefacts = this.hrvCalculator.getRejectedCount();
		this.sdnn = this.hrvCalculator.getStdDev();
		this.rmssd = this.hrvCalculator.getRms();
		this.pnn50 = this.hrvCalculator.getJumpPercent();
	}

	/**
	 * Cadence average over 5 values, rounded half up like power, stamping lastCadenceTime.
	 */
	final void updateCadenceAverage(float value) {
		this.lastCadenceTime = now();
		int count = this.cadenceIndex;
		float[] buffer = this.cadenceBuffer;
		int slot = count % buffer.length;
		float sum = this.cadenceSum = this.cadenceSum + value - buffer[slot];
		buffer[slot] = value;
		int n = count + 1;
		this.cadenceIndex = n;
		this.cadence = (int) (sum / (n >= buffer.length ? buffer.length : n) + 0.5F);
	}

	/**
	 * Sets seaLevelPressure so currentBaroAltitude returns the reference height; the double
	 * parameter location holds that height and the Location parameter altitude its place, if any.
	 * An undefined height (-9999), accuracy over 100 m or a place within 3 m of the last
	 * calibration place is rejected.
	 */
	final void calibrateBaro(String reason, double location, Location altitude, double distance, float accuracy) {
		if (location == -9999.0D) {
			this.logTimestamped("NO CALIBRATION: alt = undefined");
			return;
		}

		if (accuracy > 100.0F) {
			this.logTimestamped(format("NO CALIBRATION(%s): acc = %.0f", reason, accuracy));
			return;
		}

		double baroAltitude = this.currentBaroAltitude();
		if (this.calibrationLocation != null && altitude != null) {
			if (altitude.distanceTo(this.calibrationLocation) < 3.0F) {
				return;
			}

			// The reference-minus-barometer difference is measured only while recording; once
			// points exist, a jump above 25 m is clamped. Example: barometer 500 m and reference
			// 540 m give 40, clamped to 25, so the target height becomes 525 m.
			if (trackWriter != null) {
				calibrationDelta = (float) (location - baroAltitude);
			}
		}

		if (pointCount > 0 && Math.abs(calibrationDelta) > 25.0F) {
			logLine("CALIBRATION: delta = " + calibrationDelta);
			logLine("|delta| > 25.0");

			if (calibrationDelta > 0.0F) {
				calibrationDelta = 25.0F;
			} else {
				calibrationDelta = -25.0F;
			}

			location = calibrationDelta + baroAltitude;
		}

		// Inverse barometric formula p0 = p / (1 - h / 44330)^5.255; 950 hPa at 540 m gives about
		// 1013.2 hPa.
		seaLevelPressure = (float) (pressure / Math.pow(1.0D - location / 44330.0D, 5.255D));
		++calibrationCount;
		if (altitude != null) {
			calibrationLocation = altitude;
		}

		synchronized (this) {
			logLine("");
			logTimestamped(format("CALIBRATION %d  %s", calibrationCount, reason));
			if (altitude == null) {
				logLine("location = null");
			} else {
				if (altitude == lastKnownLocation) {
					logLine("location = last_known_loc");
				}

				logLine(format("longitude: %.6f ", altitude.getLongitude()));
				logLine(format("latitude:  %.6f ", altitude.getLatitude()));
			}

			logLine(format("altitude:  %.1f", location));
			logLine(format("accuracy:  %.1f", accuracy));
			logLine(format("distance:  %.1f", distance));
			logLine(format("pressure:  %.1f", pressure));
			logLine(format("calibrate: %.1f ---> %.1f", baroAltitude, location));
			logLine(format("delta:     %.1f", calibrationDelta));
			logLine("");
		}

		// Non-GPS calibrations show the new altitude in a toast unless the reference place is the
		// start placeholder.
		if (altitude != lastKnownLocation && !reason.equals("gps")) {
			if (reason.equals("srtm3")) {
				postToast(format("Altitude %.1f m  (%s)", this.currentBaroAltitude(), reason));
			} else {
				postToast(format("%s  %.1f m", reason, this.currentBaroAltitude()));
			}
		}

		// With points recorded, a non-GPS calibration writes a "#calibration" marker and rebuilds
		// all ascent channels by replaying the live file through DistanceRecorder, restoring being
		// false meanwhile; before and after values and the time taken are logged.
		if (pointCount > 0 && !reason.equals("gps")) {
			writeGpsLine(format("#calibration %.1f", calibrationDelta));
			double gpsAscent = ascentTracker.getAscent(0);
			double srtm3Ascent = ascentTracker.getAscent(1);
			double baroAscent = ascentTracker.getAscent(2);
			this.restoring = false;
			long t = System.currentTimeMillis();

			// recompute the ascent of the whole track with the new calibration
			ascentTracker.reset();
			new DistanceRecorder(this, gpsLiveFile).read();
			this.restoring = true;
			this.logLine("");
			this.logTimestamped("RECOMPUTE ASCENT");
			logLine(format("gps:   %.1f --> %.1f", gpsAscent, ascentTracker.getAscent(0)));
			logLine(format("srtm3: %.1f --> %.1f", srtm3Ascent, ascentTracker.getAscent(1)));
			logLine(format("baro:  %.1f --> %.1f", baroAscent, ascentTracker.getAscent(2)));
			logLine(format("Time: %d msec", System.currentTimeMillis() - t));
		}
	}

	/**
	 * RMC field 2 "V" marks an invalid fix: the fifth invalid sentence in a row reports GPS
	 * unavailable, and any valid one resets the count and reports it available. GGA field 11 is
	 * the geoid separation; a parsed non-zero value that differs replaces geoidCorrection.
	 * Matching by suffix accepts any talker prefix.
	 */
	final void parseNmea(String nmea) {
		if (nmea != null && !nmea.equals("")) {
			String[] fields = nmea.split(",");
			if (fields.length > 2 && fields[0].endsWith("RMC")) {
				if (fields[2].equals("V")) {
					if (++this.nmeaRmcInvalidCount == 5) {
						this.setGpsAvailable("NMEA RMC", false);
					}
				} else {
					this.nmeaRmcInvalidCount = 0;
					this.setGpsAvailable("NMEA RMC", true);
				}
			} else if (fields.length >= 12 && fields[0].endsWith("GGA")) {
				float newCorrection = 0.0F;

				try {
					newCorrection = Float.parseFloat(fields[11]);
				} catch (Exception ignored) {
				}

				if (newCorrection != 0.0F && newCorrection != this.geoidCorrection) {
					this.logTimestamped("geoid correction: " + newCorrection);
					this.geoidCorrection = newCorrection;
				}
			}
		}
	}

	/**
	 * Altitude from pressure via h = 44330 × (1 - (p / p0)^0.1903), 0.1903 being 1 / 5.255 as in
	 * calibrateBaro, so a reading equal to seaLevelPressure gives 0 m. -9999 means unknown:
	 * indoors, no reading or no calibration yet; useGpsAltitude switches to the current fix's
	 * altitude.
	 */
	final double currentBaroAltitude() {
		if (this.indoorMode) {
			return -9999.0D;
		}
		if (this.useGpsAltitude) {
			Location location = this.currentLocation;
			if (location != null) {
				return location.getAltitude();
			}
			return -9999.0D;
		}
		float p = this.pressure;
		if (p != 0.0F && this.calibrationCount != 0) {
			return (1.0D - Math.pow(p / this.seaLevelPressure, 0.19029495718363465D)) * 44330.0D;
		}
		return -9999.0D;
	}

	/**
	 * Missing location permission takes precedence; without a user name the GNSS status text is
	 * shown, otherwise the server host and user name.
	 */
	final void showStatusNotification() {
		String contentTitle = "sTracks";
		String str2;

		if (!hasLocationPermission) {
			str2 = "LOCATION: NO PERMISSION";
		} else if (this.userName.equals("")) {
			str2 = this.gpsAvailable ? this.textGnssAvailable : this.textWaitingGnss;
		} else {
			contentTitle = this.serverHost;
			str2 = this.userName;
		}

		this.showTrackNotification(contentTitle, str2, "");
	}

	/**
	 * Night mode gets lighter text and a leading space on each line; the up arrow in the text is
	 * enlarged 1.3 times and the accent colour follows whether a track is recording. Tapping the
	 * logo opens the main activity; a failing notify is shown as a toast and its stack trace
	 * logged.
	 */
	final void showTrackNotification(String contentTitle, String stats, String orig) {
		getBaseContext();
		int textColor;
		if ((this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
			textColor = -15658735;
		} else {
			contentTitle = " " + contentTitle;
			stats = " " + stats;
			orig = " " + orig;
			textColor = -3355444;
		}

		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_expanded);
		expandedView.setTextColor(R.id.notification_expanded_title, textColor);
		expandedView.setTextColor(R.id.notification_expanded_stats, textColor);
		expandedView.setTextColor(R.id.notification_expanded_text, textColor);
		Intent onClickIntent = new Intent(this, sTracksActivity.class);
		onClickIntent.setAction(Intent.ACTION_MAIN);
		PendingIntent onClickPendingIntent = PendingIntent.getActivity(this, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		expandedView.setOnClickPendingIntent(R.id.notification_expanded_logo, onClickPendingIntent);
		expandedView.setTextViewText(R.id.notification_expanded_title, contentTitle);
		expandedView.setTextViewText(R.id.notification_expanded_stats, stats);
		SpannableString spannableString = new SpannableString(orig);

		int idx = orig.indexOf("\u2191");
		if (idx != -1) {
			spannableString.setSpan(new RelativeSizeSpan(1.3F), idx, idx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		expandedView.setTextViewText(R.id.notification_expanded_text, spannableString);

		if (this.trackWriter != null) {
			notificationBuilder.setColor(-16736256);
		} else {
			notificationBuilder.setColor(-6291456);
		}
		notificationBuilder.setStyle(new NotificationStyle());
		notificationBuilder.setCustomContentView(expandedView);
		notificationBuilder.setOnlyAlertOnce();
		notificationBuilder.setSilent();

		try {
			notificationHelper.notify(9661, notificationBuilder.build());
		} catch (Exception ex) {
			postToast(ex.toString());
			logLine("");
			logTimestamped("EXCEPTION");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			pw.close();
			writeLine(this.serviceLogWriter, sw.toString());
			logLine("");
		}
	}

	/**
	 * Uploads one live-tracking point. Altitude is barometric when enabled and known, else SRTM3
	 * when enabled and known, else GPS; with none, nothing happens. A point goes out after 30 m or
	 * 5 s since the last, and lastSentLocation and lastSentTime advance whenever that test passes,
	 * even when tracking is inactive or only trk_begin is sent.
	 */
	final void recordPoint(String type, long time, Location location, double gpsAltitude, double srtmAltitude, double baroAltitude, float speed, double distance, double ascent, int hrate) {
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		float accuracy = location.getAccuracy();
		double altitude = srtmAltitude;
		if (!this.useSrtm3Altitude || altitude == -9999.0D) {
			altitude = gpsAltitude;
		}
		if (this.useBarometerAltitude && baroAltitude != -9999.0D) {
			altitude = baroAltitude;
		}
		if (altitude == -9999.0D) {
			return;
		}

		Location lastLocation = this.lastSentLocation;
		double dist = 0.0D;
		double dt;
		if (lastLocation != null) {
			dist = location.distanceTo(lastLocation);
			dt = time - this.lastSentTime;
		} else {
			dt = 0.0D;
		}

		if (this.lastSentLocation == null || dist >= 30.0D || dt >= 5000.0D) {
			if (this.trackingActive && !this.trackingName.equals("")) {
				if (!this.trackingStarted) {
					this.sendTrackingUpdate("trk_begin " + this.trackName);
				} else {
					// Battery level is a fraction turned into a rounded percentage: 0.876 gives
					// 88, and the unknown value -1 gives -99.
					int battery = (int) (this.batteryLevel * 100.0F + 0.5D);
					long seconds = time / 1000L;
					String content = format("%s %s %s %d %.6f %.6f %.1f %.2f %.2f %.1f %.1f %d %d", this.trackingName, this.appVersion, type, seconds, longitude, latitude, altitude, accuracy, speed, distance, ascent, hrate, battery);
					new TrackingSendTask(DataService.this, content, 1).launch();
				}
			}
			this.lastSentLocation = location;
			this.lastSentTime = time;
		}
	}
}
