package androidx.fragment.app;

/**
 * The app's own string joins and value helpers.
 */
public final class TextJoins {

    private TextJoins() {
    }

    /** Prefix and number, e.g. join("status = ", 8) gives "status = 8". */
    public static String join(String prefix, int value) {
        return prefix + value;
    }

    /** The three strings joined. */
    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    /** A builder that starts with the two strings. */
    public static StringBuilder builder(String first, String second) {
        return new StringBuilder(first + second);
    }

    /** The text of a value, as BikePowerListener passes a crank parameter on. */
    public static String text(Object value) {
        // A null value gives the text "null".
        return String.valueOf(value);
    }

    /** The ordinals 1 to n. */
    public static int[] ordinals(int n) {
        // n = 3 gives {1, 2, 3}; n = 0 gives an empty array; a negative n throws
        // NegativeArraySizeException.
        int[] values = new int[n];
        for (int i = 0; i < n; i++) values[i] = i + 1;
        return values;
    }
}
