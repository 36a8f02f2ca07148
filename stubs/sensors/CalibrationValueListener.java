// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Calibration value of an environment (temperature) device.
package sensors;

import java.math.BigDecimal;

public interface CalibrationValueListener {
    void onCalibrationValue(long time, BigDecimal value);
}
