/*
 * Callback for a timestamped event with an untyped EnumSet of flags, a count, an accumulated total
 * and a PowerDataState.
 */
package app.sensor.power;

import java.util.EnumSet;

public interface PowerEventListener {
    void onEvent(long timestamp, EnumSet flags, int count, long accumulated, PowerDataState powerDataState);
}
