// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Kind of a power-meter calibration message; the last two carry a byte payload.
package sensors;

public enum CalibrationCommand {
    MANUAL_REQUEST,
    AUTO_ZERO_REQUEST,
    SUCCESS,
    FAILURE,
    CTF_REQUEST,
    CTF_ZERO_OFFSET,
    CTF_SLOPE,
    CUSTOM_REQUEST,
    CUSTOM_RESPONSE
}
