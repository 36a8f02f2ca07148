/*
 * Receives the connect outcome for one scanned device and wires the hub to it. The type field
 * picks the sensor kind: 0 is temperature, 1 is heart rate, 2 is bike power and any other value is
 * cadence. That choice decides which controller cast runs and which hub connection field is set.
 * On failure the field is cleared and "connect_failed" is reported with the scan's deviceInfo. On
 * success the controller is stored, "connected" is reported and listeners are subscribed with this
 * object as their owner, so they reach the hub through owner.owner.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import defines.ConnectResult;
import defines.ConnectionState;

import plugin.ConnectCallback;
import plugin.PluginController;

import app.sensor.power.BikeController;
import sensors.CadenceSensor;
import sensors.HeartRateSensor;
import sensors.TemperatureSensor;

final class DeviceConnectListener implements ConnectCallback {

    /**
     * No controller exists when a connection fails, so the number for a "connect_failed" report
     * comes from this deviceInfo's a().
     */
    final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo;
    final AntSensorHub owner;
    /**
     * type has to match the controller the plugin delivers; otherwise the cast at the top of the
     * chosen case throws ClassCastException.
     */
    public final int type;

    public DeviceConnectListener(AntSensorHub owner, AsyncScanController$AsyncScanResultDeviceInfo deviceInfo, int type) {
        this.type = type;
        this.owner = owner;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onConnect(PluginController con, ConnectResult result, ConnectionState state) {
        int deviceNum;
        switch (type) {
            case 0:
                TemperatureSensor temperatureSensor = (TemperatureSensor) con;

                owner.getClass();
                // Any result other than SUCCESS counts as failure. The hub field is nulled so that
                // it does not keep an earlier controller of this kind.
                if (result != ConnectResult.SUCCESS) {
                    owner.temperatureConnection = null;
                    deviceNum = deviceInfo.a();
                    owner.sendStatus("ant_temperature", deviceNum, "connect_failed", result.toString());
                } else {
                    owner.temperatureConnection = temperatureSensor;
                    temperatureSensor.getDeviceName();
                    // On success the reported number comes from the controller's h(), not from
                    // deviceInfo.
                    deviceNum = temperatureSensor.h();
                    owner.getClass();
                    owner.getClass();
                    owner.sendStatus("ant_temperature", deviceNum, "connected", state.toString());
                    // The owner passed here is this DeviceConnectListener, which matches the cast
                    // in PowerCalibrationListener.onCalibrationValue.
                    owner.temperatureConnection.subscribeCalibrationValue(new PowerCalibrationListener(deviceNum, this));
                }
                return;
            case 1:
                HeartRateSensor hrSensor = (HeartRateSensor) con;

                owner.getClass();
                if (result != ConnectResult.SUCCESS) {
                    owner.hrateConnection = null;
                    deviceNum = deviceInfo.a();
                    owner.sendStatus("ant_hrate", deviceNum, "connect_failed", result.toString());
                } else {
                    owner.hrateConnection = hrSensor;
                    hrSensor.getDeviceName();
                    deviceNum = hrSensor.h();
                    owner.getClass();
                    owner.getClass();
                    owner.sendStatus("ant_hrate", deviceNum, "connected", state.toString());
                    // Each of the three subscriptions gets its own SensorDataListener, and all of
                    // them share this object and deviceNum.
                    owner.hrateConnection.subscribeHeartRateEvent(new SensorDataListener(this, deviceNum));
                    owner.hrateConnection.subscribeSourcedValue(new SensorDataListener(this, deviceNum));
                    owner.hrateConnection.subscribeOperatingTime(new SensorDataListener(this, deviceNum));

                    // Start and stop events get a NoOpListener, so they are accepted and ignored.
                    owner.hrateConnection.subscribeStart(new NoOpListener());
                    owner.hrateConnection.subscribeStop(new NoOpListener());
                }
                return;
            case 2:
                BikeController bikeController = (BikeController) con;

                owner.getClass();

                if (result != ConnectResult.SUCCESS) {
                    owner.powerConnection = null;
                    deviceNum = deviceInfo.a();
                    owner.sendStatus("ant_power", deviceNum, "connect_failed", result.toString());
                } else {
                    // The controller is stored first, because the calls that follow read it back
                    // through powerConnection.
                    this.owner.powerConnection = bikeController;
                    bikeController.getDeviceName();
                    deviceNum = this.owner.powerConnection.h();
                    this.owner.getClass();
                    this.owner.getClass();
                    this.owner.sendStatus("ant_power", deviceNum, "connected", state.toString());
                    this.owner.powerConnection.subscribeSample(new SensorDataListener(this, deviceNum));
                    this.owner.powerConnection.subscribeTimedSample(new SensorDataListener(this, deviceNum));

                    // Speed and distance listeners receive the calibrationFactor that is current
                    // at connect time, passed to their superclass constructors.
                    this.owner.powerConnection.subscribeSpeed(new SpeedListener(this, this.owner.calibrationFactor, deviceNum));
                    this.owner.powerConnection.subscribeDistance(new DistanceListener(this, this.owner.calibrationFactor, deviceNum));

                    // Every BikePowerListener subscription gets a new instance, and all of them
                    // share this object as owner.
                    this.owner.powerConnection.subscribeTorque(new BikePowerListener(this));
                    this.owner.powerConnection.subscribePedalEvent(new SensorDataListener(this, deviceNum));
                    this.owner.powerConnection.subscribeCalibration(new BikePowerListener(this));
                    this.owner.powerConnection.subscribeCrankParameters(new BikePowerListener(this));
                    this.owner.powerConnection.subscribePedalPower(new BikePowerListener(this));
                    this.owner.powerConnection.subscribeWheelSpeed(new BikePowerListener(this));
                    this.owner.powerConnection.subscribeBatteryData(new BikePowerListener(this));
                    // Auto-zero messages and battery status both go to SensorDataListener; battery
                    // reports are throttled by the hub's powerSelectTime.
                    this.owner.powerConnection.subscribeMessage(new SensorDataListener(this, deviceNum));
                    this.owner.powerConnection.subscribeMode(new BikePowerListener(this));
                    this.owner.powerConnection.subscribeBatteryStatus(new SensorDataListener(this, deviceNum));

                    this.owner.powerConnection.subscribeResponse(new BikePowerListener(this));
                    this.owner.powerConnection.subscribeReady(new BikePowerListener(this));
                }
                return;
            default:
                // This branch covers every type other than 0, 1 and 2, including negative values.
                CadenceSensor cadenceSensor = (CadenceSensor) con;

                owner.getClass();
                if (result != ConnectResult.SUCCESS) {
                    owner.cadenceConnection = null;
                    deviceNum = deviceInfo.a();
                    owner.sendStatus("ant_cadence", deviceNum, "connect_failed", result.toString());
                } else {
                    owner.cadenceConnection = cadenceSensor;
                    cadenceSensor.getDeviceName();
                    // cadenceConnection is assigned before h() is read back from it.
                    deviceNum = owner.cadenceConnection.h();
                    owner.getClass();
                    owner.getClass();
                    owner.sendStatus("ant_cadence", deviceNum, "connected", state.toString());
                    // Two CadenceListener instances are subscribed: one receives cadence values
                    // and the other receives operating time.
                    owner.cadenceConnection.subscribeCadence(new CadenceListener(this, deviceNum));
                    owner.cadenceConnection.subscribeOperatingTime(new CadenceListener(this, deviceNum));
                }
        }
    }
}
