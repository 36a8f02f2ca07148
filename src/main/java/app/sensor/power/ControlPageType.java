/*
 * Maps control page codes 48 to 51 and 255 to named constants. fromCode returns the constant whose
 * code equals the argument, or UNRECOGNIZED otherwise, by a linear scan of all six constants;
 * getCode gives the code back.
 */
package app.sensor.power;

public enum ControlPageType {
    BASIC_RESISTANCE(48),
    TARGET_POWER(49),
    WIND_RESISTANCE(50),
    TRACK_RESISTANCE(51),
    NO_CONTROL_PAGE_RECEIVED(255),
    UNRECOGNIZED(-1);

    private int code;

    private ControlPageType(int code) {
        this.code = code;
    }

    public static ControlPageType fromCode(int code) {
        for (ControlPageType controlPageType : values()) {
            if (controlPageType.code == code) {
                return controlPageType;
            }
        }
        ControlPageType unrecognized = UNRECOGNIZED;
        unrecognized.code = code;
        return unrecognized;
    }

    public final int getCode() {
        return this.code;
    }
}
