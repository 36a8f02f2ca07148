/*
 * Callback for a timestamped BigDecimal value along with the DataSource it came from.
 */
package app.sensor.power;

import java.math.BigDecimal;

public interface SourcedValueListener {
    void onSourcedValue(long timestamp, BigDecimal value, DataSource dataSource);
}
