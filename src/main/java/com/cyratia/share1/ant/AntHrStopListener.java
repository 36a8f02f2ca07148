/*
 * Stop callback for a heart-rate parent; onStop does nothing when called.
 */
package com.cyratia.share1.ant;

class AntHrStopListener implements plugin.StopCallback {

    AntHrConnectCallback parent;

    @Override
    public final void onStop() {
    }
}
