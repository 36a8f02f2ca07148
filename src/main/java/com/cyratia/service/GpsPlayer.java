/*
 * Holds the settings and state for replaying a track file as mock GPS locations;
 * GpsPlaybackListener reads these during playback. The file gps_player.trk in the app's files
 * directory serves as the running marker. stop deletes it, removes the gps test provider and sets
 * stopped, which also makes the listener end playback.
 */
package com.cyratia.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import app.stats.BackgroundTask;

import java.io.File;

// GPS track file offline playback
public final class GpsPlayer {
    float accuracy = 5.0f;
    Context context;
    /**
     * Created on the thread that builds the player, so that thread needs a Looper; logMessage
     * posts its messages there.
     */
    Handler handler;
    long maxGap;
    int offset = 0;
    File filesDir;
    File playFile;
    LocationManager locationManager;
    boolean stopped = false;
    float speed;
    BackgroundTask sleeper = null;

    final void logMessage(String message) {
        handler.post(new ServiceRunnable(this, message, 2));
    }

    final void stop() {
        // The stopped flag makes repeated calls do nothing.
        if (stopped) {
            return;
        }
        
        if (!playFile.exists()) {
            logMessage("GPS-Player not running.");
            return;
        }
        playFile.delete();
        stopped = true;
        try {
            locationManager.removeTestProvider("gps");
        } catch (Exception e) {
            Log.v("GpsPlayer", e.toString());
        }
        logMessage("GpsPlayer stopped.");
    }

    public GpsPlayer(Context context) {
        this.context = context;
        handler = new Handler();
        filesDir = context.getFilesDir();
        playFile = new File(filesDir, "gps_player.trk");
        if (playFile.exists()) {
            logMessage("GPS-Player: delete play file.");
            playFile.delete();
        }
        speed = 1.0f;
        maxGap = 2000;
        locationManager = (LocationManager) context.getSystemService("location");
    }
}
