// The files' shrunk name for androidx.lifecycle's LifecycleRegistry: e() is getCurrentState.
package q;

import androidx.lifecycle.Lifecycle;

public class n_2 extends i_2 {
	public n_2(l owner, Lifecycle lifecycle) {
		super(owner, lifecycle);
	}

	public h_2 e() {
		return h_2.of(lifecycle.getCurrentState());
	}
}
