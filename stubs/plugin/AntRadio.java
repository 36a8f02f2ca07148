// Stand-in for the ANT+ plugin library (and the radio behind it): not the vendor's code, written
// from the app's calls. A run registers the devices in range here; open scans find them, and
// everything the radio reports reaches the app on the main looper, as the plugin's callbacks would.
package plugin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import defines.ConnectResult;
import sensorbase.FileScanTask;

public final class AntRadio {

    static final List<PluginController> devices = new ArrayList<>();
    static final List<FileScanTask> scans = new ArrayList<>();

    private AntRadio() {
    }

    /** Puts a device in range: open scans of its kind find it. */
    public static <T extends PluginController> T register(T device) {
        devices.add(device);
        for (FileScanTask scan : new ArrayList<>(scans)) {
            scan.found(device);
        }
        return device;
    }

    /** Takes a device out of range: a connect to it times out, a connection to it dies. */
    public static void remove(PluginController device) {
        devices.remove(device);
        device.drop();
    }

    /** Ends every open scan with the given result, as when the adapter goes away. */
    public static void stopScans(ConnectResult result) {
        for (FileScanTask scan : new ArrayList<>(scans)) {
            scan.stopped(result);
        }
    }

    /** Forgets all devices and scans (a new run). */
    public static void clear() {
        devices.clear();
        scans.clear();
    }

    public static boolean inRange(PluginController device) {
        return devices.contains(device);
    }

    public static List<PluginController> devices() {
        return new ArrayList<>(devices);
    }

    public static void open(FileScanTask scan) {
        scans.add(scan);
    }

    public static void close(FileScanTask scan) {
        scans.remove(scan);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
