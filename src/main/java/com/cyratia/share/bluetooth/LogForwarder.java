/*
 * Forwards each onNotify message to the log of the BleConnection behind its ServiceConnector;
 * ServiceConnector installs it as the service's logSink.
 */
package com.cyratia.share.bluetooth;

import app.util.BitmapTinter;

final class LogForwarder extends BitmapTinter {

    final ServiceConnector owner;

    @Override
    public final void onNotify(final String s) {
        owner.owner.log(s);
    }

    LogForwarder(final ServiceConnector owner) {
        super();
        this.owner = owner;
    }
}
