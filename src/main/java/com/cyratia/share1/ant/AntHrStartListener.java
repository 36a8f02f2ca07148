/*
 * Start callback for a heart-rate parent; onStart does nothing when called.
 */
package com.cyratia.share1.ant;

class AntHrStartListener implements plugin.StartCallback {

    AntHrConnectCallback parent;

    @Override
    public final void onStart() {
    }
}
