/*
 * Callback for a timestamped event count tagged with a PedalSide.
 */
package app.sensor.power;

public interface PedalEventListener {
    void onPedalEvent(long timestamp, PedalSide pedalSide, int count);
}
