// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Pedal a power-meter value belongs to.
package app.sensor.power;

public enum PedalSide {
    LEFT,
    RIGHT
}
