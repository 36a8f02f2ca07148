// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// An environment (temperature) device. I() starts a scan for them.
package sensors;

import android.content.Context;

import plugin.PluginController;
import plugin.ScanCallback;

import sensorbase.FileScanTask;

public class TemperatureSensor extends PluginController {

    public TemperatureSensor(int number, String name) {
        super(number, name);
    }

    public static FileScanTask I(Context context, ScanCallback listener) {
        return new FileScanTask(TemperatureSensor.class, listener);
    }

    public void subscribeCalibrationValue(CalibrationValueListener listener) {
        subscribe(CalibrationValueListener.class, listener);
    }
}
