package androidx.fragment.app;

/**
 * The app's own shrunk string and value helpers.
 */
public final class e2 {

    private e2() {
    }

    /** Prefix followed by a number, as in "status = 0". */
    public static String d(String prefix, int n) {
        return prefix + n;
    }

    /** The text of a value, as BikePowerListener passes a crank parameter on. */
    public static String h(Object value) {
        return String.valueOf(value);
    }
}
