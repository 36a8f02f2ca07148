// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// One found device of the cadence scan.
package plugin;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

public final class ScanResult {
    public final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo;

    public ScanResult(AsyncScanController$AsyncScanResultDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
