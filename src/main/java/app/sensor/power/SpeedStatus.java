/*
 * Maps speed status codes 0 to 2 to named constants; fromCode scans values() for an equal code,
 * falling back to UNRECOGNIZED, and getCode returns the constant's code.
 */
package app.sensor.power;

public enum SpeedStatus {
    NOT_APPLICABLE(0),
    CURRENT_SPEED_TOO_LOW(1),
    CURRENT_SPEED_OK(2),
    UNRECOGNIZED(-1);

    private int code;

    private SpeedStatus(int code) {
        this.code = code;
    }

    public static SpeedStatus fromCode(int code) {
        for (SpeedStatus speedStatus : values()) {
            if (speedStatus.code == code) {
                return speedStatus;
            }
        }
        SpeedStatus unrecognized = UNRECOGNIZED;
        unrecognized.code = code;
        return unrecognized;
    }

    public final int getCode() {
        return this.code;
    }
}
