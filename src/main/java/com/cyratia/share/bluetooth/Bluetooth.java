package com.cyratia.share.bluetooth;

/**
 * One service class per sensor type, so each type binds its own BluetoothLeService instance with
 * its own GATT connection.
 */
public final class Bluetooth {

    /**
     * These stay empty. All behaviour is in BluetoothLeService; only the distinct class per sensor
     * matters.
     */
    public static class HrateLeService extends BluetoothLeService {
    }

    public static class PowerLeService extends BluetoothLeService {
    }

    public static class CadenceLeService extends BluetoothLeService {
    }

    public static class TemperatureLeService extends BluetoothLeService {
    }

    public static class FitnessLeService extends BluetoothLeService {
    }
}
