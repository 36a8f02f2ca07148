// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// A heart-rate device. F() starts a scan for them.
package sensors;

import android.content.Context;

import app.sensor.power.PowerEventListener;
import app.sensor.power.SourcedValueListener;

import plugin.PluginController;
import plugin.ScanCallback;
import plugin.StartCallback;
import plugin.StopCallback;
import plugin.TimeCallback;

import sensorbase.FileScanTask;

public class HeartRateSensor extends PluginController {

    public HeartRateSensor(int number, String name) {
        super(number, name);
    }

    public static FileScanTask F(Context context, ScanCallback listener) {
        return new FileScanTask(HeartRateSensor.class, listener);
    }

    public void subscribeHeartRateEvent(PowerEventListener listener) {
        subscribe(PowerEventListener.class, listener);
    }

    public void subscribeSourcedValue(SourcedValueListener listener) {
        subscribe(SourcedValueListener.class, listener);
    }

    public void subscribeOperatingTime(TimeCallback listener) {
        subscribe(TimeCallback.class, listener);
    }

    public void subscribeStart(StartCallback listener) {
        subscribe(StartCallback.class, listener);
    }

    public void subscribeStop(StopCallback listener) {
        subscribe(StopCallback.class, listener);
    }
}
