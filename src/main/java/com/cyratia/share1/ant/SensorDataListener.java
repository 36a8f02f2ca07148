/*
 * Maps the callbacks from one connection onto hub methods, reaching the hub through owner.owner.
 * BigDecimal values are converted to float before they are forwarded. A callback can land on a hub
 * method of another name; for example, pedal balance goes to onHeartRate and timed samples go to
 * onTemperature. The operating-time and battery callbacks share a throttle: each reports only once
 * at least scanTimeout has passed since its own select time on the hub, and then updates that
 * time.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Locale;

import defines.BatteryStatus;

import plugin.EventCallback;

import app.sensor.power.AntMessage;
import app.sensor.power.DataSource;
import app.sensor.power.MessageListener;
import app.sensor.power.PedalEventListener;
import app.sensor.power.PedalSide;
import app.sensor.power.PowerDataState;
import app.sensor.power.PowerEventListener;
import app.sensor.power.SampleListener;
import app.sensor.power.SourcedValueListener;
import app.sensor.power.TimedSampleListener;

final class SensorDataListener implements PowerEventListener, SourcedValueListener, plugin.TimeCallback, MessageListener, EventCallback, SampleListener, TimedSampleListener, PedalEventListener {

    final DeviceConnectListener owner;
    final int deviceNum;

    public SensorDataListener(DeviceConnectListener owner, int devNum) {
        this.owner = owner;
        this.deviceNum = devNum;
    }

    // Power Event Listener
    @Override
    public final void onEvent(long eventTime, EnumSet eventSet, int counter, long type, PowerDataState state) {
        // The long (here named type) and the int counter are passed to onDeviceSeen in that order.
        owner.owner.onDeviceSeen(type, counter);
    }

    // Sourced Value Listener
    @Override
    public void onSourcedValue(long type, BigDecimal calVal, DataSource dataSrc) {
        float cadence = calVal.floatValue();
        // Values from a zero-detected source are dropped. Other values are divided by 1.024, so
        // 1024 becomes 1000 before it goes to onCalories.
        if (dataSrc == DataSource.HEART_RATE_ZERO_DETECTED) {
            owner.owner.getClass();
        } else {
            owner.owner.onCalories(cadence / 1.024F);
        }
    }

    // Time Callback
    @Override
    public void onOperatingTime(long sec) {
        // Throttled by hrateSelectTime: with hrateSelectTime 0 and scanTimeout 60, sec 59 is
        // skipped and sec 60 reports.
        if (sec < owner.owner.hrateSelectTime + owner.owner.scanTimeout) {
            return;
        }
        owner.owner.hrateSelectTime = sec;
        long hours = sec / 3600L;
        long min = sec % 3600L / 60L;
        long secs = sec % 60L;
        // Only hours and minutes are sent, so 3725 seconds gives "1:02".
        String curVal = String.format("%d:%02d", hours, min);
        owner.owner.sendStatus("ant_hrate", this.deviceNum, "battery", curVal);
    }

    // SampleListener
    @Override
    public void onSample(long time, PedalSide pedalSide, BigDecimal power) {
        pedalSide.toString();
        int powerSide = pedalSide.ordinal();
        float avPower = power.floatValue();
        // The pedal side is read but does not change the forwarded power.
        owner.owner.onPower(avPower);
    }

    // Timed SampleListener
    @Override
    public void onTimedSample(long timestamp, PedalSide pedalSide, BigDecimal temp) {
        pedalSide.toString();
        int tempSide = pedalSide.ordinal();
        float ambTemp = temp.floatValue();
        owner.owner.onTemperature(ambTemp);
    }

    // Pedal Event Listener
    @Override
    public void onPedalEvent(long timestamp, PedalSide pedalSide, int balance) {
        pedalSide.toString();
        int balSide = pedalSide.ordinal();
        // The balance int goes to onHeartRate unchanged.
        owner.owner.onHeartRate(balance);
    }

    // Message Listener
    @Override
    public void onMessage(AntMessage bikeMessage) {
        String bikeStr = bikeMessage.toString();
        // Each message is sent as an "auto_zero" status carrying the message's text.
        owner.owner.sendStatus("ant_power", deviceNum, "auto_zero", bikeStr);
    }

    // Event Callback
    @Override
    public void onBatteryStatus(long simTime, BigDecimal pwrVolt, BatteryStatus batStat, int descr) {
        // The time used is simTime multiplied by descr, and that product drives both the throttle
        // and the time shown; for example, 100 × 4 gives 400.
        long nTime = simTime * descr;
        long tTime = nTime;
        if (tTime < owner.owner.powerSelectTime + owner.owner.scanTimeout) {
            return;
        }
        owner.owner.powerSelectTime = tTime;
        long hours = tTime / 3600L;
        long min = tTime % 3600L / 60L;
        long sec = tTime % 60L;

        StringBuilder text = new StringBuilder();
        text.append("Status: ");
        text.append(batStat.toString());
        // Locale.US keeps '.' as the decimal point, so 3.04 gives "Voltage: 3.0 V". The time part
        // uses the default locale, so 400 seconds gives "Time: 0:06:40".
        text.append(String.format(Locale.US, ";Voltage: %.1f V", pwrVolt.floatValue()));
        text.append(String.format(";Time: %d:%02d:%02d", hours, min, sec));

        String str = text.toString();
        owner.owner.sendStatus("ant_power", deviceNum, "battery", str);
    }
}
