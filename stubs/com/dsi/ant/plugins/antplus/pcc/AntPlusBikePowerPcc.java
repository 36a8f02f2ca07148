// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Holds the bike-power data classes (the device itself is app.sensor.power.BikeController).
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;

import sensors.CalibrationCommand;

public final class AntPlusBikePowerPcc {

    private AntPlusBikePowerPcc() {
    }

    /** A calibration message: data, command, offset, and the bytes of custom commands. */
    public static final class CalibrationMessage {
        public final Integer a;
        public final CalibrationCommand b;
        public final Integer c;
        public final byte[] d;

        public CalibrationMessage(Integer data, CalibrationCommand command, Integer offset, byte[] bytes) {
            a = data;
            b = command;
            c = offset;
            d = bytes;
        }
    }

    /** Crank parameters: a() is the crank length. */
    public static final class CrankParameters {
        final BigDecimal length;

        public CrankParameters(BigDecimal length) {
            this.length = length;
        }

        public BigDecimal a() {
            return length;
        }
    }
}
