// Stand-in binder for the watch accessory SDK agent (ProviderService): clients that bind get this
// plain binder.
package backpress;

import android.os.Binder;

public class BackgroundHolder extends Binder {
}
