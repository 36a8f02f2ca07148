/*
 * Accepts start and stop events and ignores both; it serves the heart-rate start and stop
 * subscriptions.
 */
package com.cyratia.share1.ant;

import plugin.StartCallback;
import plugin.StopCallback;

final class NoOpListener implements StartCallback, StopCallback {
    public NoOpListener() {
    }

    @Override
    public final void onStart() {
        // No operation
    }

    @Override
    public final void onStop() {
        // No operation
    }
}
