// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Power-meter torque per pedal side.
package sensors;

import java.math.BigDecimal;

import app.sensor.power.PedalSide;

public interface TorqueListener {
    void onPedalValue(PedalSide pedalSide, BigDecimal torque);
}
