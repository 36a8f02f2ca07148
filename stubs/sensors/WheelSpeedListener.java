// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Power-meter wheel speed event; the app implements no method of it.
package sensors;

public interface WheelSpeedListener {
}
