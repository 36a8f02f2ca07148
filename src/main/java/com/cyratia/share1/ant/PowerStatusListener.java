/*
 * Forwards each status message to the hub as an "ant_power" status for one device, using the title
 * given at construction as the status kind.
 */
package com.cyratia.share1.ant;

import plugin.MessageCallback;

final class PowerStatusListener implements MessageCallback {

    final int deviceNum;
    final AntSensorHub owner;
    final String status;

    PowerStatusListener(AntSensorHub owner, int deviceNum, String title) {
        this.owner = owner;
        this.deviceNum = deviceNum;
        status = title;
    }

    @Override
    public final void onStatusMessage(defines.StatusMessage msg) {
        String msgStr = msg.toString();
        owner.sendStatus("ant_power", deviceNum, status, msgStr);
    }
}
