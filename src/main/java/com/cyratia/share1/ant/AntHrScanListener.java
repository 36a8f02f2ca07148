/*
 * Scan callback for heart-rate devices: onDeviceFound calls a() and b() on each reported device,
 * and onScanStopped reads the stop result. The owner field has no constructor and stays null until
 * assigned.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import plugin.ScanCallback;

class AntHrScanListener implements ScanCallback {

    AntSensorBase owner;

    @Override
    public final void onDeviceFound(AsyncScanController$AsyncScanResultDeviceInfo device) {
        device.a();
        device.b();
        throw null;
    }

    @Override
    public final void onScanStopped(defines.ConnectResult result) {
        result.toString();
        throw null;
    }
}
