/*
 * Manages one typed BLE sensor link. The constructor picks UUID prefixes and labels for the data,
 * control and battery characteristics by type. connect binds a bound service chosen by type, and
 * its ServiceConnector then connects to the address. A GattEventReceiver feeds the service's
 * broadcasts back into these fields and the abstract callbacks. ServiceConnector and
 * GattEventReceiver write the package-visible state directly: service, characteristics, address
 * and name. registerReceiver must run before any broadcast can arrive. readCharacteristic and
 * writeCalibration only act once discovery has filled in the characteristics. Subclasses supply
 * onData, onError, onConnectionState and log.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import app.util.ProtocolCodes;

public abstract class BleConnection {

    Context context;
    ServiceConnection serviceConnection;

    BroadcastReceiver receiver = null;
    /**
     * Set by ServiceConnector.onServiceConnected and cleared by disconnect and
     * onServiceDisconnected; methods here return early or skip the write while it is null.
     */
    BluetoothLeService service = null;

    /**
     * Expected to be one of "hrt", "pwr", "cad", "tmp", "fit" or "any"; GattEventReceiver drops
     * any broadcast whose EXTRA_TYPE differs from it.
     */
    String type;

    /**
     * UUID fields hold 8-hex-digit prefixes matched with startsWith against full lowercase UUID
     * strings during discovery; an empty prefix means that characteristic is not searched for.
     */
    String dataUuid = "";
    String dataLabel = "";
    BluetoothGattCharacteristic dataCharacteristic = null;

    String batteryUuid = "";
    String batteryLabel = "";
    BluetoothGattCharacteristic batteryCharacteristic = null;

    String controlUuid = "";
    String controlLabel = "";
    BluetoothGattCharacteristic controlCharacteristic = null;

    /**
     * Filled from ACTION_CONNECTED and cleared both when connect starts and when
     * ACTION_DISCONNECTED arrives.
     */
    String address = "";
    String deviceName = "";
    /**
     * Data string from the last ACTION_CONNECTED (the retry count, or empty), passed on with the
     * "available" state.
     */
    String extraData = "";

    /**
     * Must equal a broadcast's EXTRA_ID for the receiver to act on it; bumped on every connect.
     */
    int connectId;
    /**
     * Counts discoveries that found the data characteristic, so it grows by one for each
     * successful connect or reconnect.
     */
    int connectCount;
    /**
     * Copied to the service's autoConnect when the service binds, so setReady only affects later
     * connects.
     */
    boolean ready;

    public BleConnection(final Context context, final String type) {
        connectId = 0;
        connectCount = 0;
        ready = false;
        this.context = context;
        this.type = type;
        // seed the connect id so broadcasts of earlier instances are ignored
        connectId = (int) (System.currentTimeMillis() % 1000L);
        // Every type looks for the battery characteristic; only data and control prefixes vary by
        // type.
        batteryLabel = "Battery Level";
        batteryUuid = "00002a19";
        // An unrecognised type matches none of these branches, so data and control prefixes stay
        // empty.
        if (type.equals("hrt")) {
            dataLabel = "Heart Rate Measurement";
            dataUuid = "00002a37";
            controlLabel = "";
            controlUuid = "";
        }
        if (type.equals("pwr")) {
            dataLabel = "Cycling Power Measurement";
            dataUuid = "00002a63";
            controlLabel = "Cycling Power Control Point";
            controlUuid = "00002a66";
        }
        if (type.equals("cad")) {
            dataLabel = "CSC Measurement";
            dataUuid = "00002a5b";
            controlLabel = "";
            controlUuid = "";
        }
        if (type.equals("tmp")) {
            dataLabel = "Temperature Measurement";
            dataUuid = "0000fff3";
            controlLabel = "Thermo";
            controlUuid = "0000fff5";
        }
        if (type.equals("fit")) {
            dataLabel = "Indoor Bike Data";
            dataUuid = "00002ad2";
            controlLabel = "";
            controlUuid = "";
        }
        // With no data prefix, dataCharacteristic stays null after discovery, so an "any"
        // connection always reports "unavailable".
        if (type.equals("any")) {
            dataLabel = "";
            dataUuid = "";
            controlLabel = "";
            controlUuid = "";
        }
        // Created here but only receives broadcasts after registerReceiver.
        receiver = new GattEventReceiver(this);
    }

    public final void connect(final String address) {
        // The time-seeded id plus this increment makes each attempt's id distinct; for example a
        // seed of 437 gives 438 on the first connect, and broadcasts still tagged 437 are logged
        // as WRONG ID.
        ++connectId;
        log("");
        log("connect " + type);
        log("connect id = " + connectId);
        log("address = " + address);
        log("");
        // A known device name means an earlier connect completed, so its service is released
        // before the new bind.
        if (!deviceName.equals("")) {
            disconnect();
        }
        this.address = "";
        // A null array signals listeners that no data is flowing while the new link comes up.
        onData(null);
        // The connector keeps the target address; the actual GATT connect happens only after the
        // service is bound.
        serviceConnection = new ServiceConnector(this, address);
        log("bind LE Services");
        Intent intent;
        if (type.equals("hrt")) {
            intent = new Intent(context, Bluetooth.HrateLeService.class);
        }
        else if (type.equals("pwr")) {
            intent = new Intent(context, Bluetooth.PowerLeService.class);
        }
        else if (type.equals("cad")) {
            intent = new Intent(context, Bluetooth.CadenceLeService.class);
        }
        else if (type.equals("tmp")) {
            intent = new Intent(context, Bluetooth.TemperatureLeService.class);
        }
        else if (type.equals("fit")) {
            intent = new Intent(context, Bluetooth.FitnessLeService.class);
        }
        else if (type.equals("any")) {
            intent = new Intent(context, BluetoothLeService.class);
        }
        else {
            intent = null;
        }
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running.
        context.bindService(intent, serviceConnection, 1);
    }

    /**
     * Tears down in order: GATT disconnect, drop the service reference, unbind, drop the
     * connection, then onData(null). Failures are only logged so the later steps still run.
     * deviceName and address are not cleared here; that waits for ACTION_DISCONNECTED.
     */
    public final void disconnect() {
        if (service == null) {
            return;
        }
        log("btLeService.disconnect");
        try {
            service.disconnect();
        }
        catch (Exception ex) {
            log(ex.toString());
        }
        // With service null, later readCharacteristic and disconnect calls return at once.
        service = null;
        log("unbind btServiceConnection");
        try {
            context.unbindService(serviceConnection);
        }
        catch (Exception ex2) {
            log(ex2.toString());
        }
        serviceConnection = null;
        onData(null);
    }

    public abstract void onData(final String[] array);

    public abstract void onError(final String s);

    public abstract void onConnectionState(final String p0, final String p1, final String p2, final String p3);

    /**
     * Logs the first 8 characters of the UUID, then one name per set property bit: 0x10 notify,
     * 0x2 read, 0x8 write and 0x20 indicate.
     */
    final void logCharacteristic(final String s, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        log("");
        log(s);
        if (bluetoothGattCharacteristic == null) {
            log("CHARACTERISTIC NOT FOUND");
            return;
        }
        final int properties = bluetoothGattCharacteristic.getProperties();
        log(bluetoothGattCharacteristic.getUuid().toString().substring(0, 8));
        if ((properties & 0x10) != 0x0) {
            log("PROPERTY_NOTIFY");
        }
        if ((properties & 0x2) != 0x0) {
            log("PROPERTY_READ");
        }
        if ((properties & 0x8) != 0x0) {
            log("PROPERTY_WRITE");
        }
        if ((properties & 0x20) != 0x0) {
            log("PROPERTY_INDICATE");
        }
    }

    public abstract void log(final String s);

    public final void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ERROR");
        intentFilter.addAction("ACTION_CONNECTED");
        intentFilter.addAction("ACTION_DISCONNECTED");
        intentFilter.addAction("ACTION_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_DATA_AVAILABLE");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the five actions
        // cover everything GattEventReceiver handles.
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only the name "battery" is handled; any other name, or a battery characteristic not found in
     * discovery, does nothing. The value arrives later through GattCallback.onCharacteristicRead.
     */
    public final void readCharacteristic(final String s) {
        if (service == null) {
            return;
        }
        if (s.equals("battery") && batteryCharacteristic != null) {
            final BluetoothLeService btLeService = service;
            final BluetoothGattCharacteristic bluetoothGattCharacteristic = batteryCharacteristic;
            btLeService.log("");
            btLeService.log("readCharacteristic");
            btLeService.log(ProtocolCodes.startBuilder("uuid = ").append(BluetoothLeService.uuidString(bluetoothGattCharacteristic)).toString());
            if (btLeService.gatt == null) {
                btLeService.log("bluetoothGatt = null");
            }
            else if ((bluetoothGattCharacteristic.getProperties() & 0x2) == 0x0) {
                btLeService.log("NO READ PROPERTY");
            }
            else {
                btLeService.gatt.readCharacteristic(bluetoothGattCharacteristic);
            }
        }
    }

    public final void setReady(final boolean ready) {
        this.ready = ready;
    }

    /**
     * setValue(n, 17, 0) stores n as FORMAT_UINT8 at offset 0, so n = 12 becomes the single byte
     * 0x0C. The value is set on the characteristic even when no service is bound, but it is only
     * written if one is.
     */
    public final void writeCalibration(final int n) {
        if (controlCharacteristic == null) {
            onError("Calibration");
            return;
        }
        final BluetoothGattCharacteristic controlCharacteristic = this.controlCharacteristic;
        controlCharacteristic.setValue(n, 17, 0);
        if (service != null) {
            final BluetoothLeService btLeService = this.service;
            final BluetoothGattCharacteristic bluetoothGattCharacteristic = controlCharacteristic;
            btLeService.log("");
            btLeService.log("writeCharacteristic");
            btLeService.log(ProtocolCodes.startBuilder("uuid = ").append(BluetoothLeService.uuidString(bluetoothGattCharacteristic)).toString());
            // Write type 2 is WRITE_TYPE_DEFAULT, which asks for a response, so
            // onCharacteristicWrite fires and sets the service ready flag the writer waits on.
            controlCharacteristic.setWriteType(2);
            // Runs off the caller's thread because the writer sleeps between retries and while
            // polling.
            new CharacteristicWriter(btLeService, controlCharacteristic).launch();
        }
    }

    public final int getConnectCount() {
        return connectCount;
    }

    public final String getAddress() {
        return address;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final void unregisterReceiver() {
        // Pairs with registerReceiver; calling it without a prior registration makes the platform
        // throw.
        context.unregisterReceiver(receiver);
    }
}
