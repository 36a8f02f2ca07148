/*
 * One class handles several bike-power callbacks and reaches the hub through its
 * DeviceConnectListener owner, as owner.owner. The torque, pedal-power and crank callbacks only
 * read their arguments. A calibration message becomes a short Toast built from its command and its
 * optional parts. The calibration path shares the hub's calibrationTime counter, so it shows a
 * Toast only while that counter is zero or below.
 */
package com.cyratia.share1.ant;

import android.widget.Toast;

import androidx.fragment.app.TextJoins;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc.CalibrationMessage;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc.CrankParameters;

import java.math.BigDecimal;

import sensors.BatteryListener;
import sensors.CalibrationCommand;
import app.sensor.power.CalibrationListener;
import app.sensor.power.CrankListener;
import sensors.ModeListener;
import app.sensor.power.PedalPowerListener;
import app.sensor.power.PedalSide;
import sensors.TorqueListener;
import sensors.WheelSpeedListener;

import plugin.ReadyCallback;
import plugin.ResponseCallback;

final class BikePowerListener implements TorqueListener, CalibrationListener, CrankListener, ResponseCallback, ReadyCallback, PedalPowerListener, WheelSpeedListener, BatteryListener, ModeListener {

    /**
     * DeviceConnectListener builds a separate instance for each subscription, and every instance
     * shares that same owner.
     */
    final DeviceConnectListener owner;

    public BikePowerListener(DeviceConnectListener powerCalib) {
        owner = powerCalib;
    }

    // Torque Listener
    @Override
    public final void onPedalValue(PedalSide pedalSide, BigDecimal torque) {
        // The side and torque are read but not forwarded. A null pedalSide raises
        // NullPointerException here.
        pedalSide.toString();
        float pedalTorque = torque.floatValue();
        int pedalTorq = pedalSide.ordinal();
    }

    // Pedal Power Listener
    @Override
    public final void onPedalPower(PedalSide pedalSide, BigDecimal value) {
    }

    // Calibration Listener
    @Override
    public final void onCalibrationMessage(CalibrationMessage calibMsg) {
        // dataBytes and Msg may be null, and each is checked before it is used below. cmd must not
        // be null, because its ordinal is read.
        Integer dataBytes = calibMsg.a;
        CalibrationCommand cmd = calibMsg.b;
        Integer Msg = calibMsg.c;
        // bytes stays empty unless the command ordinal is 7 or 8, so the "bytes =" line appears
        // only for those commands.
        String bytes = "";
        int cmdCode = cmd.ordinal();
        if (cmdCode == 7 || cmdCode == 8) {
            byte[] b = calibMsg.d;
            String str = "";
            // Each byte is written as a signed decimal in brackets; for example, the bytes {5, -1}
            // give "[5][-1]".
            for (byte b1 : b) {
                StringBuilder sb = new StringBuilder(str);
                sb.append("[").append(Integer.toString(b1)).append("]");
                str = sb.toString();
            }
            bytes = str;
        }
        // Post-increment: with calibrationTime at 0, the test sees 0, the Toast is shown and the
        // counter becomes 1. With a counter of 1 or more the method returns here, and the counter
        // still grows on each message.
        if (owner.owner.calibrationTime++ > 0L) {
            return;
        }
        // The text starts with the command name and adds one line for each part that is present;
        // for example, data 12 and offset 3 give "<cmd>\n data = 12\n offset = 3".
        String dialogMsg = "";

        dialogMsg = dialogMsg + cmd.toString();
        if (dataBytes != null) {
            dialogMsg = dialogMsg + "\n data = " + dataBytes.toString();
        }
        if (bytes.length() > 0) {
            dialogMsg = dialogMsg + "\n bytes = " + bytes;
        }
        if (Msg != null) {
            dialogMsg = dialogMsg + "\n offset = " + Msg.toString();
        }
        // Toast.makeText needs a thread with a Looper, so this callback has to arrive on such a
        // thread, using the hub's context.
        Toast.makeText(owner.owner.context, dialogMsg, Toast.LENGTH_SHORT).show();
    }

    // Crank Listener
    @Override
    public final void onCrankParameters(CrankParameters crankParams) {
        // crankParams.a() is passed to TextJoins.text, and the result is not kept.
        TextJoins.text(crankParams.a());
    }
}
