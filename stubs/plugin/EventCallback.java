// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Battery status of a power meter.
package plugin;

import java.math.BigDecimal;

import defines.BatteryStatus;

public interface EventCallback {
    void onBatteryStatus(long time, BigDecimal voltage, BatteryStatus status, int resolution);
}
