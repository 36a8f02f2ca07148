// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Scan listener: a device of the scanned kind is found, or the scan ends.
package plugin;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import defines.ConnectResult;

public interface ScanCallback {
    void onDeviceFound(AsyncScanController$AsyncScanResultDeviceInfo deviceInfo);

    void onScanStopped(ConnectResult result);
}
