package androidx.fragment.app;

/**
 * The app's own shrunk string and value helpers.
 */
public final class e2 {

    private e2() {
    }

    /** The text of a value, as BikePowerListener passes a crank parameter on. */
    public static String h(Object value) {
        return String.valueOf(value);
    }
}
