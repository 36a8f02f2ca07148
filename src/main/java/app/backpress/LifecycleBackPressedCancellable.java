/*
 * Ties a callback's place in a dispatcher to a lifecycle. ON_START pushes the callback onto the
 * dispatcher's deque and records a DispatcherCancellable, ON_STOP cancels that record, and
 * ON_DESTROY tears everything down. The constructor registers the observer itself, so constructing
 * the object is enough to start tracking.
 */
package app.backpress;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayDeque;

final class LifecycleBackPressedCancellable implements LifecycleEventObserver, Cancellable
{
  private final Lifecycle lifecycle;
  private final BackPressedCallback callback;
  final BackPressedDispatcher dispatcher;
  private DispatcherCancellable cancellable;

  LifecycleBackPressedCancellable( BackPressedDispatcher dispatcher, Lifecycle lifecycle, BackPressedCallback callback )
  {
    this.dispatcher = dispatcher;
    this.lifecycle = lifecycle;
    this.callback = callback;
    // The androidx lifecycle replays events up to its current state for a new observer, so an
    // owner that has already started delivers ON_START at once.
    lifecycle.addObserver( this );
  }

  @Override
  public final void onStateChanged( LifecycleOwner source, Lifecycle.Event event )
  {
    DispatcherCancellable cancellable;
    if( event == Lifecycle.Event.ON_START )
    {
      final BackPressedDispatcher dispatcher = this.dispatcher;
      final BackPressedCallback callback = this.callback;
      ArrayDeque callbacks_queue = dispatcher.callbacks;
      callbacks_queue.add( callback );
      cancellable = new DispatcherCancellable( dispatcher, callback );
      callback.addCancellable( (Cancellable) cancellable );
      this.cancellable = cancellable;
    }
    else if( event == Lifecycle.Event.ON_STOP )
    {
      // The record is not cleared after ON_STOP. The next ON_START overwrites it with a fresh one.
      cancellable = this.cancellable;
      if( cancellable != null )
        cancellable.cancel();
    }
    else if( event == Lifecycle.Event.ON_DESTROY )
      cancel();
  }

  @Override
  public final void cancel()
  {
    // Stops observing first, so no later ON_START can push the callback again. It then drops
    // itself from the callback's list and cancels any current dispatcher record.
    this.lifecycle.removeObserver( this );
    this.callback.removeCancellable( (Cancellable) this );
    DispatcherCancellable cancellable = this.cancellable;
    if( cancellable != null )
    {
      cancellable.cancel();
      this.cancellable = null;
    }
  }
}
