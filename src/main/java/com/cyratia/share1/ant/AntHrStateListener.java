/*
 * State callback bound to an AntSensorBase owner, called with each new connection state.
 */
package com.cyratia.share1.ant;

class AntHrStateListener implements plugin.StateCallback {
    AntSensorBase owner;

    @Override
    public final void onStateChange(defines.ConnectionState state) {
        throw null;
    }
}
