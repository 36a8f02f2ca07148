// The files' shrunk name for androidx.lifecycle's Lifecycle: a and b add and remove an observer.
// Hands on to the androidx Lifecycle it wraps.
package q;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.HashMap;
import java.util.Map;

public class i_2 {
	final l owner;
	final Lifecycle lifecycle;
	final Map<j_2, LifecycleEventObserver> observers = new HashMap<>();

	public i_2(l owner, Lifecycle lifecycle) {
		this.owner = owner;
		this.lifecycle = lifecycle;
	}

	public void a(j_2 observer) {
		LifecycleEventObserver o = (source, event) -> observer.a(owner, g_2.of(event));
		observers.put(observer, o);
		lifecycle.addObserver(o);
	}

	public void b(j_2 observer) {
		LifecycleEventObserver o = observers.remove(observer);
		if (o != null) {
			lifecycle.removeObserver(o);
		}
	}
}
