/*
 * Handles scan and state events for one sensor kind, chosen by type, and keeps the hub's device
 * lists free of duplicates. A found device is added to the matching list and reported as "device"
 * only when no entry already in that list has the same a() value. When a scan stops, a "stopped"
 * status is sent and the hub's scan field for that kind is cleared. On a DEAD state the kind's
 * connection is released through r() and cleared. The type codes differ per callback:
 * onScanStopped uses 0–2, onDeviceFound uses 0–1 and onStateChange uses 4–6, and any other value
 * falls to the default branch.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import defines.ConnectResult;
import defines.ConnectionState;

import plugin.PluginController;
import plugin.ScanCallback;
import plugin.ScanResult;
import plugin.ScanResultCallback;
import plugin.StateCallback;

final class DeviceScanListener implements ScanCallback, ScanResultCallback, StateCallback {

    /**
     * For scan callbacks, 0, 1 and 2 select temperature, heart rate and power; onStateChange uses
     * 4, 5 and 6 for the same kinds.
     */
    public final int type;
    final AntSensorHub owner;

    public DeviceScanListener(AntSensorHub owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onScanResult(ScanResult scanResult) {
        // onScanResult ignores type and always works on the cadence list and cadence status.
        int deviceNum = scanResult.deviceInfo.a();
        AsyncScanController$AsyncScanResultDeviceInfo deviceInfo = scanResult.deviceInfo;
        deviceInfo.b();

        // Counts the entries whose a() equals deviceNum. For example, a list holding 7 and 9 gives
        // nFound 1 for a 7 and 0 for a 5, so only the 5 is added.
        int nFound = 0;
        for (AsyncScanController$AsyncScanResultDeviceInfo cadDev : owner.cadenceDevices) {
            if (cadDev.a() == deviceNum) {
                ++nFound;
            }
        }
        // Each distinct value is added and reported once, with an empty detail string.
        if (nFound <= 0) {
            owner.getClass();
            owner.cadenceDevices.add(scanResult.deviceInfo);
            owner.sendStatus("ant_cadence", deviceNum, "device", "");
        }
    }

    @Override
    public final void onScanStopped(ConnectResult result) {
        // Each branch reports with device number 0 and then clears that kind's scan field on the
        // hub.
        switch (type) {
            case 0:
                // result.toString() runs first, so a null result raises NullPointerException
                // before any status is sent.
                result.toString();
                owner.getClass();
                owner.sendStatus("ant_temperature", 0, "stopped", result.toString());
                owner.temperatureScan = null;
                return;
            case 1:
                result.toString();
                owner.getClass();
                owner.sendStatus("ant_hrate", 0, "stopped", result.toString());
                owner.hrateScan = null;
                return;
            case 2:
                result.toString();
                owner.getClass();
                owner.sendStatus("ant_power", 0, "stopped", result.toString());
                owner.powerScan = null;
                return;
            default:
                result.toString();
                owner.getClass();
                owner.sendStatus("ant_cadence", 0, "stopped", result.toString());
                owner.cadenceScan = null;
        }
    }

    @Override
    public final void onDeviceFound(AsyncScanController$AsyncScanResultDeviceInfo deviceInfo) {
        int deviceNum;
        // i starts at 0 on each call and counts the entries in the chosen list that have the same
        // a() value.
        int i = 0;
        switch (type) {
            case 0:
                deviceNum = deviceInfo.a();
                deviceInfo.b();

                // This is a linear scan, so each found device costs one pass over that kind's
                // list.
                for (AsyncScanController$AsyncScanResultDeviceInfo d : owner.temperatureDevices) {
                    if (d.a() == deviceNum) ++i;
                }
                if (i <= 0) {
                    owner.getClass();
                    owner.temperatureDevices.add(deviceInfo);
                    owner.sendStatus("ant_temperature", deviceNum, "device", "");
                }
                return;
            case 1:
                deviceNum = deviceInfo.a();
                deviceInfo.b();

                for (AsyncScanController$AsyncScanResultDeviceInfo ant : owner.hrateDevices) {
                    if (ant.a() == deviceNum) ++i;
                }
                if (i <= 0) {
                    owner.getClass();
                    owner.hrateDevices.add(deviceInfo);
                    owner.sendStatus("ant_hrate", deviceNum, "device", "");
                }
                return;
            // Any type other than 0 or 1, including 2 and above, adds to the power list.
            default:
                deviceNum = deviceInfo.a();
                deviceInfo.b();

                for (AsyncScanController$AsyncScanResultDeviceInfo powerDev : owner.powerDevices) {
                    if (powerDev.a() == deviceNum) ++i;
                }
                if (i <= 0) {
                    owner.getClass();
                    owner.powerDevices.add(deviceInfo);
                    owner.sendStatus("ant_power", deviceNum, "device", "");
                }
        }
    }

    @Override
    public final void onStateChange(ConnectionState state) {
        int deviceNum;
        PluginController conn;

        // deviceNum is read from the connection before the DEAD check, so the kind's connection
        // field has to be non-null whenever a state arrives.
        switch (type) {
            case 4:
                deviceNum = owner.temperatureConnection.h();
                owner.getClass();
                // On DEAD the controller is released with r() and the field is cleared, but the
                // state is still reported with the number read earlier.
                if (state == ConnectionState.DEAD) {
                    conn = owner.temperatureConnection;
                    if (conn != null) {
                        conn.r();
                    }
                    owner.temperatureConnection = null;
                }
                owner.sendStatus("ant_temperature", deviceNum, "state", state.toString());
                return;
            case 5:
                deviceNum = owner.hrateConnection.h();
                owner.getClass();
                if (state == ConnectionState.DEAD) {
                    conn = owner.hrateConnection;
                    if (conn != null) {
                        conn.r();
                    }
                    owner.hrateConnection = null;
                }
                owner.sendStatus("ant_hrate", deviceNum, "state", state.toString());
                return;
            case 6:
                deviceNum = owner.powerConnection.h();
                owner.getClass();
                if (state == ConnectionState.DEAD) {
                    conn = owner.powerConnection;
                    if (conn != null) {
                        conn.r();
                    }
                    owner.powerConnection = null;
                }
                owner.sendStatus("ant_power", deviceNum, "state", state.toString());
                return;
            // Every type other than 4, 5 and 6 reaches the cadence connection.
            default:
                deviceNum = owner.cadenceConnection.h();
                owner.getClass();
                if (state == ConnectionState.DEAD) {
                    conn = owner.cadenceConnection;
                    if (conn != null) {
                        conn.r();
                    }
                    owner.cadenceConnection = null;
                }
                owner.sendStatus("ant_cadence", deviceNum, "state", state.toString());
        }
    }
}
