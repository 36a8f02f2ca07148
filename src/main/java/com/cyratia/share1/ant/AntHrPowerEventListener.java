/*
 * Power-event listener tied to an AntHrConnectCallback parent and a device number. onEvent touches
 * parent first, so a null parent raises NullPointerException.
 */
package com.cyratia.share1.ant;

import java.util.EnumSet;

import app.sensor.power.PowerDataState;
import app.sensor.power.PowerEventListener;

class AntHrPowerEventListener implements PowerEventListener {

    AntHrConnectCallback parent;
    int deviceNum;

    @Override
    public final void onEvent(long timestamp, EnumSet flags, int value, long count, PowerDataState dataState) {
        parent.getClass();
        throw null;
    }
}
