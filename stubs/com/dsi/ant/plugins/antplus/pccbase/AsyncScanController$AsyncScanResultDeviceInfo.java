// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// What a scan tells of a found device: a() number, b() name, c() already connected.
package com.dsi.ant.plugins.antplus.pccbase;

import plugin.PluginController;

public final class AsyncScanController$AsyncScanResultDeviceInfo {
    public final PluginController device;

    public AsyncScanController$AsyncScanResultDeviceInfo(PluginController device) {
        this.device = device;
    }

    public int a() {
        return device.h();
    }

    public String b() {
        return device.getDeviceName();
    }

    public boolean c() {
        return device.inUse();
    }
}
