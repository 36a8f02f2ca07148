// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// The scan for bike-cadence devices: found devices come as ScanResults.
package sensorbase;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import plugin.PluginController;
import plugin.ScanCallback;
import plugin.ScanResult;
import plugin.ScanResultCallback;

public class CadenceScanTask extends FileScanTask {

    public <L extends ScanCallback & ScanResultCallback> CadenceScanTask(Class<? extends PluginController> kind, L listener) {
        super(kind, listener);
    }

    @Override
    protected void report(AsyncScanController$AsyncScanResultDeviceInfo info) {
        ((ScanResultCallback) listener).onScanResult(new ScanResult(info));
    }
}
