package backpress;

import android.os.Binder;

/**
 * The binder ProviderService hands to clients that bind to it.
 */
public class BackgroundHolder extends Binder {
}
