/*
 * Callback receiving one ANT+ bike power CalibrationMessage per call.
 */
package app.sensor.power;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc.CalibrationMessage;

public interface CalibrationListener {
    void onCalibrationMessage(CalibrationMessage calibrationMessage);
}
