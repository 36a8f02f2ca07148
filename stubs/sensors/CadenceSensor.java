// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// A bike-cadence device. H() starts a scan for them.
package sensors;

import android.content.Context;

import app.sensor.power.ValueListener;

import plugin.PluginController;
import plugin.ScanCallback;
import plugin.ScanResultCallback;
import plugin.TimeCallback;

import sensorbase.CadenceScanTask;

public class CadenceSensor extends PluginController {

    public CadenceSensor(int number, String name) {
        super(number, name);
    }

    public static <L extends ScanCallback & ScanResultCallback> CadenceScanTask H(Context context, L listener) {
        return new CadenceScanTask(CadenceSensor.class, listener);
    }

    public void subscribeCadence(ValueListener listener) {
        subscribe(ValueListener.class, listener);
    }

    public void subscribeOperatingTime(TimeCallback listener) {
        subscribe(TimeCallback.class, listener);
    }
}
