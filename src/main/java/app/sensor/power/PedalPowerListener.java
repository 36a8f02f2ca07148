/*
 * Callback taking a BigDecimal value for a given PedalSide, with no timestamp.
 */
package app.sensor.power;

import java.math.BigDecimal;

public interface PedalPowerListener {
    void onPedalPower(PedalSide pedalSide, BigDecimal value);
}
