/*
 * Relays power calibration status and values for one device number to the hub. The untyped owner
 * is cast differently in each callback: onStatusMessage treats it as AntSensorHub, while
 * onCalibrationValue treats it as DeviceConnectListener and reaches the hub through that
 * listener's owner.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import sensors.CalibrationValueListener;

import plugin.MessageCallback;

final class PowerCalibrationListener implements CalibrationValueListener, MessageCallback {

    final int deviceNum;
    final Object owner;

    public PowerCalibrationListener(int num, Object dl) {
        owner = dl;
        deviceNum = num;
    }

    @Override
    public final void onStatusMessage(defines.StatusMessage msg) {
        String msgStr = msg.toString();
        ((AntSensorHub) owner).sendStatus("ant_power", deviceNum, "calibration", msgStr);
    }

    @Override
    public final void onCalibrationValue(long timeSecs, BigDecimal calFactorPct) {
        // The value is shifted down by 17.5, so 100 becomes 82.5 and 10 becomes -7.5 before it
        // goes to onTime.
        float temp = calFactorPct.floatValue() - 17.5F;
        ((DeviceConnectListener) owner).owner.onTime(temp);

    }
}
