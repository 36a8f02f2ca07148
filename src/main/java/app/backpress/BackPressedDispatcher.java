/*
 * Keeps a stack of callbacks and hands each back press to the newest enabled one, or runs the
 * fallback action when none is enabled. Callbacks enter the stack only through the lifecycle
 * observers that addCallback attaches.
 */
package app.backpress;

import java.util.ArrayDeque;
import java.util.Iterator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/*
 * A class responsible for dispatching the on back pressed event to one or more callbacks registered on the dispatcher.
 */
public final class BackPressedDispatcher
{
  private final Runnable fallbackAction;

  /**
   * LifecycleBackPressedCancellable appends to this deque on ON_START, so the tail holds the most
   * recently started callback.
   */
  final ArrayDeque callbacks;

  public BackPressedDispatcher( final Runnable fallback_action )
  {
    this.callbacks = new ArrayDeque();
    this.fallbackAction = fallback_action;
  }

  public final void addCallback( final LifecycleOwner owner, final BackPressedCallback callback )
  {
    Lifecycle lifecycle = owner.getLifecycle();
    // An owner that is already destroyed never reaches ON_START again, so nothing is attached.
    if( lifecycle.getCurrentState() == Lifecycle.State.DESTROYED )
      return;

    callback.addCancellable( (Cancellable) (new LifecycleBackPressedCancellable( this, lifecycle, callback )) );
  }

  public final void onBackPressed()
  {
    // Walks from newest to oldest. The first enabled callback consumes the press, and the fallback
    // is then skipped.
    Iterator it = this.callbacks.descendingIterator();
    while( it.hasNext() )
    {
      BackPressedCallback cb = (BackPressedCallback) it.next();
      if( cb.isEnabled() )
      {
        cb.handleBackPressed();
        return;
      }
    }

    Runnable runnable = this.fallbackAction;
    if( runnable != null )
      runnable.run();
  }
}
