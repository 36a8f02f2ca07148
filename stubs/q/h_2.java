// The files' shrunk name for androidx.lifecycle's Lifecycle.State.
package q;

import androidx.lifecycle.Lifecycle;

public enum h_2 {
	DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

	static h_2 of(Lifecycle.State state) {
		return valueOf(state.name());
	}
}
