package app.backpress;

import java.util.ArrayDeque;

import q.g_2;
import q.i_2;
import q.j_2;
import q.l;

/**
 * Ties one callback's registration to a lifecycle. It puts the callback in the dispatcher on each
 * ON_START, takes it out on ON_STOP, and detaches entirely on ON_DESTROY.
 */
final class LifecycleBackPressedCancellable implements j_2, Cancellable
{
  private final i_2 lifecycle;
  private final BackPressedCallback callback;
  final BackPressedDispatcher dispatcher;
  private DispatcherCancellable cancellable;

  LifecycleBackPressedCancellable( BackPressedDispatcher dispatcher, i_2 lifecycle, BackPressedCallback callback )
  {
    this.dispatcher = dispatcher;
    this.lifecycle = lifecycle;
    this.callback = callback;
    // Registers as an observer in the constructor, so events start arriving as soon as this object
    // exists.
    lifecycle.a( (j_2) this );
  }

  @Override
  public final void a( l source, g_2 event )
  {
    DispatcherCancellable cancellable;
    // Each start enqueues the callback again, and the matching stop cancels that entry. The newest
    // registration ends up at the tail of the queue and gets first pick in onBackPressed.
    if( event == g_2.ON_START )
    {
      final BackPressedDispatcher dispatcher = this.dispatcher;
      final BackPressedCallback callback = this.callback;
      ArrayDeque callbacks_queue = dispatcher.callbacks;
      callbacks_queue.add( callback );
      cancellable = new DispatcherCancellable( dispatcher, callback );
      callback.addCancellable( (Cancellable) cancellable );
      this.cancellable = cancellable;
    }
    else if( event == g_2.ON_STOP )
    {
      cancellable = this.cancellable;
      // A stop with no earlier start has nothing to cancel.
      if( cancellable != null )
        cancellable.cancel();
    }
    else if( event == g_2.ON_DESTROY )
      cancel();
  }

  @Override
  public final void cancel()
  {
    // Detaching from the lifecycle first stops any later event from re-adding the callback after
    // this cancel.
    this.lifecycle.b( (j_2) this );
    this.callback.removeCancellable( (Cancellable) this );
    DispatcherCancellable cancellable = this.cancellable;
    if( cancellable != null )
    {
      cancellable.cancel();
      // Clearing the reference means a second cancel() does not cancel the dispatcher entry twice.
      this.cancellable = null;
    }
  }
}
