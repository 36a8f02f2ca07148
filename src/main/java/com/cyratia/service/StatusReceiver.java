/*
 * Handles three kinds of broadcast, chosen by mode: 0 stores the battery charge fraction, 1 tracks
 * Wi-Fi and mobile connectivity, and any other mode reads tracking updates for a ProviderService.
 * Modes 0 and 1 require the service to be a DataService, and other modes a ProviderService, since
 * each branch casts it. Connectivity changes are announced through broadcastDeviceMessage and
 * decide trackingActive. Tracking updates send vibration messages when ascent or distance passes
 * the next step.
 */
package com.cyratia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

final class StatusReceiver extends BroadcastReceiver {
    public final int mode;
    final Service service;

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = this.mode;
        if (type == 0) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float f = ((float) level) / ((float) scale);
            // A missing level or scale stores -1.0 instead of a fraction; for example, 57 of 100
            // would store 0.57.
            if (level < 0 || scale <= 0) {
                f = -1.0f;
            }
            ((DataService) this.service).batteryLevel = f;
            return;
        }
        if (type == 1) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            boolean wifiConnected;
            boolean mobileConnected;
            // From API 29 the active network's transports are checked, transport 1 being Wi-Fi and
            // 0 cellular. Older releases use the deprecated NetworkInfo type instead.
            if (Build.VERSION.SDK_INT >= 29) {
                Network network = cm.getActiveNetwork();
                if (network == null) {
                    wifiConnected = false;
                    mobileConnected = false;
                } else {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                    if (caps == null) {
                        wifiConnected = false;
                        mobileConnected = false;
                    } else {
                        wifiConnected = caps.hasTransport(1);
                        mobileConnected = caps.hasTransport(0);
                    }
                }
            } else {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null) {
                    wifiConnected = false;
                    mobileConnected = false;
                } else {
                    wifiConnected = info.getType() == ConnectivityManager.TYPE_WIFI;
                    mobileConnected = info.getType() == ConnectivityManager.TYPE_MOBILE;
                }
            }
            DataService ds = (DataService) this.service;
            // A message goes out only when a state changes, so repeated connectivity broadcasts
            // stay silent.
            if (wifiConnected != ds.wifiAvailable) {
                String status = wifiConnected ? "available" : "unavailable";
                ds.wifiAvailable = wifiConnected;
                ds.broadcastDeviceMessage("network", "", status, "wifi");
            }
            ds = (DataService) this.service;
            if (mobileConnected != ds.mobileAvailable) {
                String status = mobileConnected ? "available" : "unavailable";
                ds.mobileAvailable = mobileConnected;
                ds.broadcastDeviceMessage("network", "", status, "mobile");
            }
            DataService ds2 = (DataService) this.service;
            // Tracking counts as active whenever either network is up.
            ds2.trackingActive = ds2.wifiAvailable || ds2.mobileAvailable;
        } else {
            String action = intent.getAction();
            if (action.equals("STRACKS_UPDATE_PROVIDER")) {
                ProviderService ps = (ProviderService) this.service;
                ps.trackState = intent.getStringExtra("state");
                ps.trackName = intent.getStringExtra("name");
                ps.elapsedMillis = intent.getLongExtra("time", 0L);
                ps.courseTimeDiff = intent.getLongExtra("break", 0L);
                ps.distance = intent.getFloatExtra("dist", 0.0f);
                intent.getDoubleExtra("alt", 0.0d);
                ps.ascent = (int) intent.getDoubleExtra("asc", 0.0d);
                ps.heartRate = intent.getIntExtra("hrt", -1);
                ps.maxHeartRate = intent.getIntExtra("hrtmax", -1);
                intent.getIntExtra("pwr", 0);
                intent.getFloatExtra("spd", 0.0f);
                long elapsed = ps.elapsedMillis;
                // Example: distance 10 over 3600000 elapsed gives 10 * 3600 / 3600000 = 0.01. A
                // zero or negative elapsed time gives speed 0.
                ps.speed = elapsed > 0 ? (ps.distance * 3600.0f) / elapsed : 0.0f;
                ps.courseDistance = intent.getDoubleExtra("crs_dst", -1.0d);
                intent.getDoubleExtra("crs_asc", 0.0d);
                ps.distanceToCourse = intent.getDoubleExtra("crs_closest_dst", 0.0d);
                ps.courseOk = intent.getBooleanExtra("crs_on_track", true);
                // retryCount advances in bufferSize steps until retryCount plus bufferSize reaches
                // the ascent, and one vibration is sent however many steps were passed. For
                // example, retryCount 0, bufferSize 100 and ascent 250 end at 200.
                if (ps.ascent > ps.retryCount + ps.bufferSize) {
                    do {
                        if (ps.ascent <= ps.retryCount + ps.bufferSize) break;
                        ps.retryCount += ps.bufferSize;
                    } while (true);
                    ps.sendMessage("vibrate 150 100 150");
                }
                // Distance uses the same stepping with idleCounter and timeoutMillis, and a longer
                // vibration pattern.
                if (ps.distance > ps.idleCounter + ps.timeoutMillis) {
                    do {
                        if (ps.distance <= ps.idleCounter + ps.timeoutMillis) break;
                        ps.idleCounter += ps.timeoutMillis;
                    } while (true);
                    ps.sendMessage("vibrate 150 100 150 100 150");
                }
            }
        }
    }

    public StatusReceiver(Service service, int type) {
        this.mode = type;
        this.service = service;
    }
}
