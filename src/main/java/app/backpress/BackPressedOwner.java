package app.backpress;

import q.l;

/**
 * Lifecycle owner that exposes the dispatcher its back-press callbacks register on.
 */
public interface BackPressedOwner extends l
{
  BackPressedDispatcher getBackPressedDispatcher();
}
