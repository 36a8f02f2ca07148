/*
 * Sourced-value listener for a heart-rate parent. onSourcedValue converts calVal to a float and
 * then branches on whether the data source is HEART_RATE_ZERO_DETECTED.
 */
package com.cyratia.share1.ant;

import java.math.BigDecimal;

import app.sensor.power.DataSource;
import app.sensor.power.SourcedValueListener;

class AntHrSourcedValueListener implements SourcedValueListener {

    AntHrConnectCallback parent;
    int deviceNum;

    @Override
    public final void onSourcedValue(long timestamp, BigDecimal calVal, DataSource dataSrc) {
        float cadence = calVal.floatValue();
        // Both branches touch parent, so a null parent raises NullPointerException on either path.
        if (dataSrc == DataSource.HEART_RATE_ZERO_DETECTED) {
            parent.getClass();
            throw null;
        } else {
            parent.getClass();
            throw null;
        }
    }
}
