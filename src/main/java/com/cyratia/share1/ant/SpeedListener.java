/*
 * Bike-power update handler that divides each revTime by 3.6 and passes the result to the hub's
 * onDistance. The constructor's BigDecimal goes only to AbstractPowerUpdater.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import app.sensor.power.AbstractPowerUpdater;
import app.sensor.power.PedalSide;

final class SpeedListener extends AbstractPowerUpdater {

    final DeviceConnectListener owner;
    final int deviceNum;

    SpeedListener(DeviceConnectListener listener, BigDecimal bigDecimal, int deviceNum) {
        super(bigDecimal);
        owner = listener;
        this.deviceNum = deviceNum;
    }

    @Override
    public final void onUpdate(long timestamp, PedalSide pedalSide, BigDecimal revTime) {
        pedalSide.toString();
        int start = pedalSide.ordinal();
        // For example, revTime 36 gives 10.0. The pedal side is read but does not change the
        // value.
        float speed = revTime.floatValue() / 3.6F;
        owner.owner.onDistance(speed);
    }
}
