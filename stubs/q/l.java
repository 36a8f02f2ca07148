// The files' shrunk name for androidx.lifecycle's LifecycleOwner: f() is getLifecycle.
package q;

public interface l {
	n_2 f();
}
