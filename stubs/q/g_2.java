// The files' shrunk name for androidx.lifecycle's Lifecycle.Event.
package q;

import androidx.lifecycle.Lifecycle;

public enum g_2 {
	ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY;

	static g_2 of(Lifecycle.Event event) {
		return valueOf(event.name());
	}
}
