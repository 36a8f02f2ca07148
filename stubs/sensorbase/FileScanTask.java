// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// A running scan for one kind of device: it reports each registered device of that kind once, j() closes it, o() asks to connect a found device.
package sensorbase;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import plugin.AntRadio;
import plugin.ConnectCallback;
import plugin.PluginController;
import plugin.ScanCallback;
import plugin.StateCallback;

import defines.ConnectResult;

public class FileScanTask {

    final Class<? extends PluginController> kind;
    final ScanCallback listener;
    boolean open = true;

    public FileScanTask(Class<? extends PluginController> kind, ScanCallback listener) {
        this.kind = kind;
        this.listener = listener;
        AntRadio.open(this);
        for (PluginController device : AntRadio.devices()) {
            found(device);
        }
    }

    /** A device came in range (called by AntRadio). */
    public void found(PluginController device) {
        if (!kind.isInstance(device)) return;
        AntRadio.post(() -> {
            if (open) report(new AsyncScanController$AsyncScanResultDeviceInfo(device));
        });
    }

    protected void report(AsyncScanController$AsyncScanResultDeviceInfo info) {
        listener.onDeviceFound(info);
    }

    /** The scan ends with the given result (called by AntRadio). */
    public void stopped(ConnectResult result) {
        j();
        AntRadio.post(() -> listener.onScanStopped(result));
    }

    /** Closes the scan. */
    public void j() {
        open = false;
        AntRadio.close(this);
    }

    /** Requests a connection to a found device. */
    public void o(AsyncScanController$AsyncScanResultDeviceInfo info, ConnectCallback connectCallback, StateCallback stateCallback) {
        info.device.connect(connectCallback, stateCallback);
    }
}
