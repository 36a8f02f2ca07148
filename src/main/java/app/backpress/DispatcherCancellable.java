package app.backpress;

/**
 * One entry of a callback in the dispatcher's queue; cancel takes it out again.
 */
final class DispatcherCancellable implements Cancellable
{
  private final BackPressedDispatcher dispatcher;
  private final BackPressedCallback callback;

  DispatcherCancellable( BackPressedDispatcher dispatcher, BackPressedCallback callback )
  {
    this.dispatcher = dispatcher;
    this.callback = callback;
  }

  @Override
  public final void cancel()
  {
    // Takes the callback out of the dispatcher's queue, then drops this entry from the callback.
    this.dispatcher.callbacks.remove( this.callback );
    this.callback.removeCancellable( this );
  }
}
