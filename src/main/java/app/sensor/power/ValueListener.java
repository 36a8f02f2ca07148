/*
 * Callback for a timestamped BigDecimal value with no pedal side.
 */
package app.sensor.power;

import java.math.BigDecimal;

public interface ValueListener {
    void onValue(long timestamp, BigDecimal value);
}
