/*
 * Lets a lifecycle owner expose the dispatcher that handles its back presses.
 */
package app.backpress;

import androidx.lifecycle.LifecycleOwner;

public interface BackPressedOwner extends LifecycleOwner
{
  BackPressedDispatcher getBackPressedDispatcher();
}
