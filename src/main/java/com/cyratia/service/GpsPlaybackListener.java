/*
 * Drives GpsPlayer's playback. For each track point read from the file, it waits for the recorded
 * time gap scaled by the player's speed. It then pushes a fresh copy of the point to the "gps"
 * test provider. Returning true lets the reader continue and false stops it, and onFinish stops
 * the player.
 */
package com.cyratia.service;

import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import app.util.ProtocolCodes;

import dalvofen.TrackReader;

import java.io.File;

// GPS playback listener
final class GpsPlaybackListener extends TrackReader {
    long lastTime = 0;
    final GpsPlayer owner;

    @Override
    public void onFinish() {
        owner.stop();
    }

    @Override
    public boolean onLocation(Location location, double odometer, double routeDistance, double routeAscent,
                            int heartRate, int power, int cadence, int temperature) {
        // Points before the player's odometer offset are skipped at once, with no delay.
        if (odometer < owner.offset) {
            return true;
        }

        // Stop playback once the player has been stopped
        if (owner.stopped) {
            return false;
        }

        long locationTime = location.getTime();
        double lon = location.getLongitude();
        double lat = location.getLatitude();
        double alt = location.getAltitude();

        double pressure = Math.pow(1.0d - ((location.getAltitude() * 0.0065d) / 288.15d), 5.225d);
        // Example: points 3000 ms apart with maxGap 2000 and speed 2 give 2990, which is clamped
        // to 2000 and becomes a 1000 ms sleep. The first point has no previous time and is sent at
        // once.
        long timeSlice = lastTime == 0 ? 0 : locationTime - lastTime;

        // Subtract factor to compensate processing time
        timeSlice -= 10L;   
        if (timeSlice > 0) {
            // Limit the delay to the maximum gap
            long max_Gap = owner.maxGap;
            if (max_Gap > 0 && timeSlice > max_Gap) {
                timeSlice = max_Gap;
            }
            int delay = (int) (timeSlice / owner.speed + 0.5f);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }

        float accuracy = owner.accuracy;
        // Set speed to a realistic or accelerated percentage
        float envelopeSpeed = (float) routeDistance * owner.speed;
        long systime = System.currentTimeMillis();
        // The copy carries current wall-clock and elapsed-realtime stamps rather than the recorded
        // time, since a test provider location needs both.
        Location location2 = new Location("gps");
        location2.setTime(systime);
        location2.setLongitude(lon);
        location2.setLatitude(lat);
        location2.setAltitude(alt);
        location2.setAccuracy(accuracy);
        location2.setSpeed(envelopeSpeed);
        location2.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        try {
            owner.locationManager.setTestProviderLocation("gps", location2);
        } catch (Exception e) {
            Log.v("GpsPlayer", e.toString());
        }
        // lastTime keeps the recorded time, so the next gap is measured in track time.
        lastTime = locationTime;
        return true;
    }

    GpsPlaybackListener(GpsPlayer player, File file) {
        super(file);
        this.owner = player;
    }

    @Override
    public void onLog(String message) {
        owner.logMessage(ProtocolCodes.concatStrings("Error: ", message));
    }
}
