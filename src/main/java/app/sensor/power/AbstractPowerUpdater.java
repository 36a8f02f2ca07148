/*
 * Base for updaters fed timestamped per-pedal BigDecimal values, holding a value set at
 * construction.
 */
package app.sensor.power;

import java.math.BigDecimal;

public abstract class AbstractPowerUpdater {
    BigDecimal value;

    public abstract void onUpdate(long timestamp, PedalSide pedalSide, BigDecimal newValue);

    public AbstractPowerUpdater(BigDecimal value) {
        this.value = value;
    }
}
