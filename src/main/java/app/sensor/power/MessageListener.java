/*
 * Callback that receives one AntMessage per call.
 */
package app.sensor.power;

public interface MessageListener {
    void onMessage(AntMessage antMessage);
}
