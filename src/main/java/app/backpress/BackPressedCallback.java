/*
 * Holds a back-press handler's enabled flag and the cancellables that link it to a dispatcher. It
 * starts disabled, so a dispatcher skips it until setEnabled(true) is called, and subclasses
 * supply handleBackPressed.
 */
package app.backpress;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BackPressedCallback
{
  private CopyOnWriteArrayList<Cancellable> callbacks;
  private boolean enabled;

  public BackPressedCallback()
  {
    this.enabled = false;
    this.callbacks = new CopyOnWriteArrayList();
  }

  /**
   * Cancels every registered cancellable. The copy-on-write list iterates over a snapshot, so a
   * cancel() that removes its own entry does not disturb the loop.
   */
  public final void cancelAll()
  {
    CopyOnWriteArrayList<Cancellable> callbacks_list = this.callbacks;
    for( Cancellable cb : callbacks_list )
      cb.cancel();
  }

  final void addCancellable( final Cancellable cb )
  {
    this.callbacks.add( cb );
  }

  public abstract void handleBackPressed();

  public final boolean isEnabled()
  {
    return this.enabled;
  }
  
  final void removeCancellable( final Cancellable cb )
  {
    this.callbacks.remove( cb );
  }

  public final void setEnabled( final boolean enabled )
  {
    this.enabled = enabled;
  }
}
