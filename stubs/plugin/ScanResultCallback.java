// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Scan listener of the cadence scan: each found device comes as a ScanResult.
package plugin;

public interface ScanResultCallback {
    void onScanResult(ScanResult scanResult);
}
