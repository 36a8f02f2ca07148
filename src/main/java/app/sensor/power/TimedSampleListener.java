/*
 * Callback taking a timestamp, a PedalSide and a BigDecimal value per call.
 */
package app.sensor.power;

import java.math.BigDecimal;

public interface TimedSampleListener {
    void onTimedSample(long timestamp, PedalSide pedalSide, BigDecimal value);
}
