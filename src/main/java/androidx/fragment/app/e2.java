package androidx.fragment.app;

/**
 * The app's own shrunk string helpers.
 */
public final class e2 {

    /** Prefix followed by a number, as in "status = 0". */
    public static String d(String prefix, int n) {
        return prefix + n;
    }
}
