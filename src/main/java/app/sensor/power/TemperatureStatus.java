/*
 * Maps temperature status codes 0 to 3 to named constants. fromCode returns the constant whose
 * code equals the argument, falling back to UNRECOGNIZED when none matches, and getCode returns
 * the constant's code.
 */
package app.sensor.power;

public enum TemperatureStatus {
    NOT_APPLICABLE(0),
    CURRENT_TEMPERATURE_TOO_LOW(1),
    CURRENT_TEMPERATURE_OK(2),
    CURRENT_TEMPERATURE_TOO_HIGH(3),
    UNRECOGNIZED(-1);

    private int code;

    private TemperatureStatus(int code) {
        this.code = code;
    }

    public static TemperatureStatus fromCode(int code) {
        for (TemperatureStatus temperatureStatus : values()) {
            if (temperatureStatus.code == code) {
                return temperatureStatus;
            }
        }
        TemperatureStatus unrecognized = UNRECOGNIZED;
        unrecognized.code = code;
        return unrecognized;
    }

    public final int getCode() {
        return this.code;
    }
}
