/*
 * Ticks every interval while restoring is set, refreshing the trackpoint and notification. It also
 * checks whether ANT+ heart rate, power and cadence readings have been silent for longer than
 * antTimeout seconds. Each stale sensor is logged, and a single toast is shown if any of them
 * timed out.
 */
package com.cyratia.service;

import android.os.CountDownTimer;

import androidx.fragment.app.TextJoins;

// Periodic job that checks the ANT+ sensors for data timeouts
final class TimeoutTimer extends CountDownTimer {
    final DataService service;

    @Override
    public void onTick(long millisUntilFinished) {
        DataService ds = service;
        if (!ds.restoring) return;
        ds.updateTrackpoint();
        service.updateTrackNotification();

        DataService dataService = this.service;
        int i = dataService.antTimeout;
        if (i > 0) {
            // Example: antTimeout 5 gives 5000 ms, so a last heart-rate time of 10000 counts as
            // stale once now passes 15000. A last time of zero means no reading yet and is
            // skipped.
            long timeout = i * 1000;
            long currentMillis = DataService.now();
            boolean hrDiff = false;
            boolean powerDiff = false;
            boolean cadenceDiff = false;
            long j1 = dataService.lastHrateTime;
            if (j1 > 0 && currentMillis > j1 + timeout) {
                hrDiff = true;
                dataService.logTimestamped(TextJoins.join("ANT+ HR TIMEOUT ", i));
            }
            long j2 = dataService.lastPowerTime;
            if (j2 > 0 && currentMillis > j2 + timeout) {
                powerDiff = true;
                dataService.logTimestamped(TextJoins.join("ANT+ PWR TIMEOUT ", i));
            }
            long j3 = dataService.lastCadenceTime;
            if (j3 > 0 && currentMillis > j3 + timeout) {
                cadenceDiff = true;
                dataService.logTimestamped(TextJoins.join("ANT+ CAD TIMEOUT ", i));
            }
            int i2 = (hrDiff ? 1 : 0) + (powerDiff ? 1 : 0);
            if (cadenceDiff) {
                i2++;
            }
            if (i2 > 0) {
                dataService.postToast("TIMEOUT " + i + " sec");
            }
        }
    }

    TimeoutTimer(DataService service, long interval) {
        // The total of 100000000 ms, about 27.8 hours, is how long ticks continue before the empty
        // onFinish.
        super(100000000L, interval);
        this.service = service;
    }

    @Override
    public void onFinish() {

    }
}
