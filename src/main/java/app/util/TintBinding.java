/*
 * Pairs a ConnectClickListener with a BitmapTinter as two final references fixed at construction.
 */
package app.util;

final class TintBinding {
    final ConnectClickListener router;
    final BitmapTinter tinter;

    TintBinding(ConnectClickListener connectClickListener, BitmapTinter bitmapTinter) {
        this.router = connectClickListener;
        this.tinter = bitmapTinter;
    }
}
