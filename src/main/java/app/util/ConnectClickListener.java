package app.util;

import android.view.View;

/**
 * The click listener a TintBinding pairs with its tinter.
 */
interface ConnectClickListener extends View.OnClickListener {
}
