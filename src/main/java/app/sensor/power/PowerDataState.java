/*
 * Names power data states for codes 1 to 3; fromCode scans the constants for an equal code and
 * otherwise returns UNRECOGNIZED. No getter exposes the code.
 */
package app.sensor.power;

public enum PowerDataState {
    LIVE_DATA(1),
    INITIAL_VALUE(2),
    ZERO_DETECTED(3),
    UNRECOGNIZED(-1);

    private int code;

    private PowerDataState(int code) {
        this.code = code;
    }

    public static PowerDataState fromCode(int code) {
        for (PowerDataState powerDataState : values()) {
            if (powerDataState.code == code) {
                return powerDataState;
            }
        }
        PowerDataState unrecognized = UNRECOGNIZED;
        unrecognized.code = code;
        return unrecognized;
    }
}
