package app.backpress;

/**
 * A registration that can be undone.
 */
interface Cancellable
{
  /**
   * Undoes the registration; after this it has no effect.
   */
  void cancel();
}
