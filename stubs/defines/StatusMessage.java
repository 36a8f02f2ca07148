// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Answer of a power meter to a calibration or auto-zero request.
package defines;

public enum StatusMessage {
    SUCCESS,
    FAIL
}
