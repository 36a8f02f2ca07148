// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Battery state a power meter reports.
package defines;

public enum BatteryStatus {
    GOOD,
    LOW
}
