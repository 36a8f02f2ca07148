// The files' shrunk name for androidx.lifecycle's LifecycleEventObserver: a is onStateChanged.
package q;

public interface j_2 {
	void a(l source, g_2 event);
}
