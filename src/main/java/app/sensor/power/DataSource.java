/*
 * Names data source codes 1 to 4; fromCode scans the constants for an equal code and returns
 * UNRECOGNIZED when none matches. No method here reads the code back.
 */
package app.sensor.power;

public enum DataSource {
    DATA_SOURCE_PAGE_4(1),
    DATA_SOURCE_CACHED(2),
    DATA_SOURCE_AVERAGED(3),
    HEART_RATE_ZERO_DETECTED(4),
    UNRECOGNIZED(-1);

    private int code;

    private DataSource(int code) {
        this.code = code;
    }

    public static DataSource fromCode(int code) {
        for (DataSource dataSource : values()) {
            if (dataSource.code == code) {
                return dataSource;
            }
        }
        DataSource unrecognized = UNRECOGNIZED;
        unrecognized.code = code;
        return unrecognized;
    }
}
