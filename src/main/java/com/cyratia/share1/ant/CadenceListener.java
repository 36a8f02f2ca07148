/*
 * Forwards cadence values to the hub and reports operating time as a throttled status line.
 * onValue passes each value straight to onCadence. onOperatingTime sends a "battery" status only
 * once at least scanTimeout seconds have passed since cadenceSelectTime, and then moves
 * cadenceSelectTime forward.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import app.sensor.power.ValueListener;

final class CadenceListener implements ValueListener, plugin.TimeCallback {

    final DeviceConnectListener owner;
    final int deviceNum;

    public CadenceListener(DeviceConnectListener listener, int deviceNum) {
        owner = listener;
        this.deviceNum = deviceNum;
    }

    // ValueListener
    @Override
    public final void onValue(long timestamp, BigDecimal value) {
        float cadence = value.floatValue();
        owner.owner.onCadence(cadence);
    }

    // TimeCallback
    @Override
    public final void onOperatingTime(long sec) {
        long nTime = sec;
        // For example, with cadenceSelectTime 100 and scanTimeout 30, sec 120 returns here while
        // sec 130 goes on and becomes the new select time.
        if (nTime < owner.owner.cadenceSelectTime + owner.owner.scanTimeout) {
            return;
        }
        owner.owner.cadenceSelectTime = nTime;
        // Splits seconds into hours, minutes and seconds; for example, 3725 gives "Time: 1:02:05".
        long tTime = nTime / 3600L;
        nTime = nTime % 3600L / 60L;
        long ss = sec % 60L;
        String str1 = String.format("Time: %d:%02d:%02d", tTime, nTime, ss);
        owner.owner.sendStatus("ant_cadence", deviceNum, "battery", str1);
    }
}
