/*
 * Base for handlers of timestamped per-pedal BigDecimal updates, holding a constructor threshold
 * and a lastValue that starts null.
 */
package app.sensor.power;

import java.math.BigDecimal;

public abstract class AbstractPowerHandler {
    BigDecimal lastValue = null;
    BigDecimal threshold;

    public abstract void onUpdate(long timestamp, PedalSide pedalSide, BigDecimal value);

    public AbstractPowerHandler(BigDecimal threshold) {
        this.threshold = threshold;
    }
}
