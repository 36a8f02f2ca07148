/*
 * Receives the connect outcome for a heart-rate controller: onConnect casts the controller to
 * HeartRateSensor and then reads the result. The owner and deviceInfo fields have no constructor
 * and stay null until assigned.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import sensors.HeartRateSensor;

class AntHrConnectCallback implements plugin.ConnectCallback {

    AntSensorBase owner;
    AsyncScanController$AsyncScanResultDeviceInfo deviceInfo;

    @Override
    public final void onConnect(plugin.PluginController conn, defines.ConnectResult result, defines.ConnectionState state) {
        // A controller of any other type makes this cast throw ClassCastException before the
        // result is read.
        HeartRateSensor hrConnection = (HeartRateSensor) conn;
        result.toString();
        throw null;
    }
}
