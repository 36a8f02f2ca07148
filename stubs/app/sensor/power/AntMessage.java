// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Auto-zero state a power meter reports.
package app.sensor.power;

public enum AntMessage {
    AUTO_ZERO_ON,
    AUTO_ZERO_OFF
}
