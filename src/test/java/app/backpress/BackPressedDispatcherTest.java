/*
 * Checks how the back-press dispatcher picks a handler: a press goes to the newest enabled
 * callback of an owner that is started, and to the fallback when none qualifies. Cancelled
 * callbacks, and callbacks added to a destroyed owner, must never run. Each test moves a hand-made
 * lifecycle owner between states and compares the handler names recorded in calls.
 */
package app.backpress;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The back-press dispatcher, driven by an androidx lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class BackPressedDispatcherTest {

	/**
	 * Owner whose state the test sets directly through its registry, so each lifecycle event fires
	 * at exactly the point the test chooses.
	 */
	static final class Owner implements LifecycleOwner {
		final LifecycleRegistry registry = new LifecycleRegistry(this);

		@Override public Lifecycle getLifecycle() {
			return registry;
		}
	}

	final List<String> calls = new ArrayList<>();

	BackPressedCallback callback(String name) {
		BackPressedCallback cb = new BackPressedCallback() {
			@Override public void handleBackPressed() {
				calls.add(name);
			}
		};
		// Enabled from the start, so only an explicit setEnabled(false) takes a callback out of
		// the choice.
		cb.setEnabled(true);
		return cb;
	}

	@Test
	public void newestEnabledCallbackOfStartedOwnersHandlesThePress() {
		BackPressedDispatcher dispatcher = new BackPressedDispatcher(() -> calls.add("fallback"));
		Owner owner = new Owner();
		owner.registry.setCurrentState(Lifecycle.State.CREATED);
		BackPressedCallback first = callback("first");
		BackPressedCallback second = callback("second");
		dispatcher.addCallback(owner, first);
		dispatcher.addCallback(owner, second);

		dispatcher.onBackPressed();          // not started yet: nothing registered
		owner.registry.setCurrentState(Lifecycle.State.STARTED);
		// Expected trace: at CREATED the fallback runs. At STARTED the newer callback, second,
		// runs. With second disabled, first takes over.
		dispatcher.onBackPressed();
		second.setEnabled(false);
		dispatcher.onBackPressed();
		owner.registry.setCurrentState(Lifecycle.State.CREATED);  // ON_STOP takes both out
		dispatcher.onBackPressed();
		assertEquals(List.of("fallback", "second", "first", "fallback"), calls);
	}

	@Test
	public void cancelAndDestroyDetachForGood() {
		// With a null fallback, a press that finds nothing records nothing, so an empty calls list
		// proves that no callback ran.
		BackPressedDispatcher dispatcher = new BackPressedDispatcher(null);
		Owner owner = new Owner();
		owner.registry.setCurrentState(Lifecycle.State.STARTED);
		BackPressedCallback cb = callback("cb");
		dispatcher.addCallback(owner, cb);
		cb.cancelAll();
		owner.registry.setCurrentState(Lifecycle.State.CREATED);
		owner.registry.setCurrentState(Lifecycle.State.STARTED);  // no longer observed: not re-added
		dispatcher.onBackPressed();

		Owner gone = new Owner();
		gone.registry.setCurrentState(Lifecycle.State.CREATED);
		// The owner is already destroyed before addCallback, so the late callback must never
		// become reachable.
		gone.registry.setCurrentState(Lifecycle.State.DESTROYED);
		dispatcher.addCallback(gone, callback("late"));
		dispatcher.onBackPressed();
		assertEquals(List.of(), calls);
	}
}
