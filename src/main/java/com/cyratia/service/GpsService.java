/*
 * A foreground service that replays a stored track through a mock "gps" test provider. onCreate
 * sets up the player, creates the notification channel where the platform has channels, and enters
 * the foreground under notification id 9662. onStartCommand reads playback options from the intent
 * extras. On "play" it checks the mock-location app op, copies the chosen track to the player's
 * playFile, registers the test provider and launches a ServiceTask. On "stop" it stops the player,
 * drops it and stops the service. The notification's stop button sends "stop" back to this
 * service.
 */
package com.cyratia.service;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.fragment.app.TextJoins;

import app.PackageVersionCompat;
import app.util.ProtocolCodes;

import notification.NotificationBuilder;
import notification.NotificationHelper;
import notification.NotificationStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class GpsService extends Service {
	File filesDir;
	File gpsDir;
	NotificationHelper notificationManager;
	GpsPlayer gpsPlayer;
	NotificationBuilder notificationBuilder;
	Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Empty messages are logged as a single space, so the blank separator calls still write a
	 * line.
	 */
	static private void logMessage(String msg) {
		if (msg.equals("")) msg = " ";
		Log.v("GpsService", msg);
	}
	
	/**
	 * Rebuilds the whole notification view on each call, showing state on the first line and
	 * fileName on the second, then reposts it under id 9662.
	 */
	final void updateNotification(String state, String fileName) {
		// command bar layout: two text lines and a stop icon
		RemoteViews view = new RemoteViews(getPackageName(), 2131296326);
	    view.setTextColor(2131165484, Color.BLACK);
		view.setTextColor(2131165482, Color.BLACK);
	    
		Intent stop_intent = new Intent(this, GpsService.class);
		stop_intent.putExtra("cmd", "stop");
		// FLAG_IMMUTABLE is required for PendingIntents on newer Android releases.
		// FLAG_UPDATE_CURRENT makes repeated calls reuse request code 12745 with fresh extras.
		int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE;
		PendingIntent stopIntent = PendingIntent.getService(this, 12745, stop_intent, flags);
		view.setOnClickPendingIntent(2131165478, stopIntent);
		
		view.setTextViewText(2131165484, state);
		view.setTextViewText(2131165482, fileName);
    	
    	notificationBuilder.setContent(view);
		notificationBuilder.setStyle(new NotificationStyle());
		// Id 9662 must match startForeground and cancel in onDestroy, or the notification would
		// not be replaced or removed.
		notificationManager.notify(9662, notificationBuilder.build());
	}
	
	public void onCreate() {
		super.onCreate();
	    getPackageManager();
	    PackageVersionCompat.getVersionCode(this);
	    filesDir = getFilesDir();
	    gpsDir = new File(filesDir, "gps");
		// The check runs before GpsPlayer is built, so it reflects a track left by an earlier run
		// and is reported as a restart.
		boolean exists_currentTrack = (new File(gpsDir, "current_track.gps")).exists();
		gpsPlayer = new GpsPlayer(this);
		if(exists_currentTrack) {
			logMessage("onCreate (RESTART)");
		} else {
			logMessage("onCreate");
		}
		logMessage("");

        logMessage("start notification");
        notificationManager = NotificationHelper.from(this);
		// Notification channels exist only from API 26, so older releases skip creating one.
		if (Build.VERSION.SDK_INT < 26) {
			notificationBuilder = new NotificationBuilder(this,
				    "GPS_Service_ID");
		} else {
			NotificationChannel channel = new NotificationChannel("GPS_Service_ID",
				    "sTracks GPS Service",
				    NotificationManager.IMPORTANCE_LOW);
	    	notificationManager.createChannel(channel);
	    	notificationBuilder = new NotificationBuilder(this,
				    "GPS_Service_ID");
		}
		notificationBuilder.setColor(Color.WHITE);
		notificationBuilder.setSmallIcon(2131099789);
		notificationBuilder.setOngoing();
		// Fills in the content view before the first build, because startForeground below needs a
		// finished notification.
		updateNotification("GPS Player", "");
	    startForeground(9662, notificationBuilder.build());
	    
	    if(exists_currentTrack) {
	    	logMessage("Service Restart");
	    }
	    logMessage("onCreate finished");
	    logMessage("");
	}
	
	public void onConfigurationChanged(Configuration config) {
		logMessage(ProtocolCodes.startBuilder("onConfigurationChanged: ").append(config.toString()).toString());
		super.onConfigurationChanged(config);
	}
	
	public void onLowMemory() {
		logMessage("onLowMemory");
		super.onLowMemory();
	}
	
	/**
	 * Returning null means clients cannot bind; the service is driven only through start intents.
	 */
	public IBinder onBind(Intent intent) {
		logMessage("onBind");
		return null;
	}
	
	public void onDestroy() {
		logMessage("onDestroy");
		// gpsPlayer is null after a "stop" command, hence the check here.
		if(gpsPlayer != null) gpsPlayer.stop();
		notificationManager.cancel(9662);
		super.onDestroy();
	}
	
	public void onTaskRemoved(Intent intent) {
		logMessage("onTaskRemoved");
		super.onTaskRemoved(intent);
	}
	
	/**
	 * Defaults apply when an extra is absent or the intent is null. A START_STICKY restart
	 * delivers a null intent, which leaves command empty so nothing runs.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		String command = "";
		String filename = null;
		float speed = 1;
		int start = 0;
		float accuracy = 5;
		boolean skip_gaps = true;
		
		if (intent != null) {
			if (intent.hasExtra("cmd")) {
				command = intent.getStringExtra("cmd");
			}
			if (intent.hasExtra("skip")) {
				skip_gaps = intent.getBooleanExtra("skip", true);
			}
			if (intent.hasExtra("file")) {
				filename = intent.getStringExtra("file");
			}
			if (intent.hasExtra("speed")) {
				speed = intent.getFloatExtra("speed", 1);
			}
			if (intent.hasExtra("start")) {
				start = intent.getIntExtra("start", 0);
			}
			if (intent.hasExtra("accuracy")) {
				accuracy = intent.getFloatExtra("accuracy", 5);
			}
		}

		logMessage("");
		logMessage(ProtocolCodes.startBuilder("onStartCommand ").append((new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")).format((new GregorianCalendar()).getTime())).toString());
		logMessage(ProtocolCodes.concatStrings("command = ", command));
		logMessage(ProtocolCodes.concatStrings("fname  = ", filename));
		logMessage("speed  = " + speed);
		logMessage(TextJoins.join("start  = ", start));
		
		if (command.equals("play")) {
			// Starts at 1, which is not MODE_ALLOWED. If checkOp throws, mock location therefore
			// counts as not allowed.
			int mode = 1;
			try {
				AppOpsManager appops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
				mode = appops.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), getPackageName());
			} catch(Exception e) {
			}
			boolean allowMockLocation = (mode == AppOpsManager.MODE_ALLOWED);
			
			if(!allowMockLocation) {
				// The message is posted to the main-thread handler before the service stops
				// itself.
				handler.post(new ServiceRunnable(this, "Mock Location not enabled", 3));
				stopSelf();
			} else {
				File file = new File(filename);
				updateNotification(String.format(Locale.US, "GPS Player  %.1f x", speed), file.getName());
				gpsPlayer.maxGap = 2 * 1000;
				// maxGap ends at 2000 when skip_gaps is true and at 0 otherwise.
				gpsPlayer.maxGap = skip_gaps ? 2 * 1000 : 0;
				gpsPlayer.speed = speed;
				gpsPlayer.offset = start;
				gpsPlayer.accuracy = accuracy;
				// An existing playFile means playback is already running. The new request is then
				// only logged, though the notification and player settings above have already
				// changed.
				if (gpsPlayer.playFile.exists()) {
					gpsPlayer.logMessage("GPS-Player is busy.");
				} else {
					// copy the selected track to the player's current track file
					File trackFile = gpsPlayer.playFile;
					try {
						FileInputStream in = new FileInputStream(file);
						FileOutputStream out = new FileOutputStream(trackFile);
						// Copies in 1 KB chunks until read returns -1. A copy error is logged and
						// playback still starts below.
						byte[] buffer = new byte[1024];
						while (true) {
							int read = in.read(buffer);
							if (read == -1) {
								break;
							}
							out.write(buffer, 0, read);
						}
						in.close();
						out.close();
					} catch (IOException e) {
						Log.v("GpsPlayer", ProtocolCodes.startBuilder("copy_file: ").append(e.toString()).toString());
					}
					gpsPlayer.logMessage(ProtocolCodes.startBuilder("GpsPlayer: ").append(file.getName()).append("  speed: ").append(gpsPlayer.speed).toString());
					try {
						// Registers "gps" as a test provider that reports altitude and speed but
						// not bearing. Status 2 is LocationProvider.AVAILABLE. A failure, such as
						// a SecurityException when the app is not the selected mock location app,
						// is logged and playback continues.
						gpsPlayer.locationManager.addTestProvider("gps", false, false, false, false, true, true, false, 1, 1);
						gpsPlayer.locationManager.setTestProviderEnabled("gps", true);
						gpsPlayer.locationManager.setTestProviderStatus("gps", 2, null, System.currentTimeMillis());
					} catch (Exception e) {
						gpsPlayer.logMessage(e.toString());
					}
					// stopped is cleared before the ServiceTask launches and the task reference is
					// kept in sleeper.
					gpsPlayer.stopped = false;
					(gpsPlayer.sleeper = new ServiceTask(5, gpsPlayer)).launch();
				}
			}
	    }
	    if (command.equals("stop")) {
	    	if (gpsPlayer != null) gpsPlayer.stop();
	    	// The player is dropped, so onDestroy's null check skips a second stop.
	    	gpsPlayer = null;
	    	stopSelf();
	    }
		// START_STICKY asks the system to restart the service after it is killed; onCreate then
		// detects the leftover current track.
		return START_STICKY;
	}
}
