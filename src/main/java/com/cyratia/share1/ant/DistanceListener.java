/*
 * Bike-power update handler that stores each revTime as the hub's pendingValue and reports the
 * difference from savedValue through onSpeed. The constructor's BigDecimal goes straight to
 * AbstractPowerHandler.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import app.sensor.power.AbstractPowerHandler;
import app.sensor.power.PedalSide;

final class DistanceListener extends AbstractPowerHandler {

    final DeviceConnectListener owner;
    final int deviceNum;

    DistanceListener(DeviceConnectListener listener, BigDecimal bigDecimal, int deviceNum) {
        super(bigDecimal);
        owner = listener;
        this.deviceNum = deviceNum;
    }

    @Override
    public final void onUpdate(long timestamp, PedalSide pedalSide, BigDecimal revTime) {
        pedalSide.toString();
        int start = pedalSide.ordinal();

        // For example, revTime 12.5 with savedValue 10 gives onSpeed(2.5). savedValue is not
        // changed here.
        owner.owner.pendingValue = revTime.floatValue();
        owner.owner.onSpeed(owner.owner.pendingValue - owner.owner.savedValue);
    }
}
