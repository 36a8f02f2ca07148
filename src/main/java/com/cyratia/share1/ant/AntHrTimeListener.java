/*
 * Operating-time callback that carries a heart-rate parent and a device number; onOperatingTime
 * touches parent first.
 */
package com.cyratia.share1.ant;

class AntHrTimeListener implements plugin.TimeCallback {

    AntHrConnectCallback parent;
    int deviceNum;

    @Override
    public final void onOperatingTime(long sec) {
        parent.getClass();
        throw null;
    }
}
