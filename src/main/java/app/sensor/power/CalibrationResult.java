/*
 * Maps calibration result codes to named constants: fromCode scans values() for an equal code and
 * falls back to UNRECOGNIZED when none matches, and getCode returns the constant's code. Codes 0
 * to 4 and 255 each have exactly one constant.
 */
package app.sensor.power;

public enum CalibrationResult {
    PASS(0),
    FAIL(1),
    NOT_SUPPORTED(2),
    REJECTED(3),
    PENDING(4),
    UNINITIALIZED(255),
    UNRECOGNIZED(-1);

    private int code;

    private CalibrationResult(int code) {
        this.code = code;
    }

    public static CalibrationResult fromCode(int code) {
        for (CalibrationResult calibrationResult : values()) {
            if (calibrationResult.code == code) {
                return calibrationResult;
            }
        }
        CalibrationResult unrecognized = UNRECOGNIZED;
        unrecognized.code = code;
        return unrecognized;
    }

    public final int getCode() {
        return this.code;
    }
}
