/*
 * Holds the characteristic UUID strings the app reads as public constants, plus a name table that
 * lookup searches by exact string. The constants double as keys in the table, so each
 * characteristic the app reads also has a listed name; the other entries only serve naming.
 */
package app.ble.scan;

import java.util.HashMap;

/**
 * Full 128-bit UUID strings of the characteristics the app reads, and readable names for the
 * characteristics it lists.
 */
public final class GattUuids {

    /**
     * Written in the full lowercase form; a key in another case or in a short 16-bit form would
     * not be found by lookup.
     */
    public static final String BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String CADENCE = "00002a5b-0000-1000-8000-00805f9b34fb";
    public static final String POWER = "00002a63-0000-1000-8000-00805f9b34fb";
    public static final String CALIBRATION = "00002a66-0000-1000-8000-00805f9b34fb";
    public static final String FITNESS = "00002ad2-0000-1000-8000-00805f9b34fb";
    public static final String TEMPERATURE = "0000fff3-0000-1000-8000-00805f9b34fb";

    /**
     * Filled once when the class loads and shared by all callers; the shown code never removes
     * entries.
     */
    static final HashMap<String, String> names = new HashMap<>();

    static {
        names.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
        names.put("00002a01-0000-1000-8000-00805f9b34fb", "Appearance");
        names.put(BATTERY, "Battery Level");
        names.put("00002a24-0000-1000-8000-00805f9b34fb", "Model Number String");
        names.put("00002a25-0000-1000-8000-00805f9b34fb", "Serial Number String");
        names.put("00002a26-0000-1000-8000-00805f9b34fb", "Firmware Revision String");
        names.put("00002a27-0000-1000-8000-00805f9b34fb", "Hardware Revision String");
        names.put("00002a28-0000-1000-8000-00805f9b34fb", "Software Revision String");
        names.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        names.put(HEART_RATE, "Heart Rate Measurement");
        names.put("00002a38-0000-1000-8000-00805f9b34fb", "Body Sensor Location");
        names.put("00002a39-0000-1000-8000-00805f9b34fb", "Heart Rate Control Point");
        names.put(CADENCE, "CSC Measurement");
        names.put("00002a5c-0000-1000-8000-00805f9b34fb", "CSC Feature");
        names.put("00002a5d-0000-1000-8000-00805f9b34fb", "Sensor Location");
        names.put(POWER, "Cycling Power Measurement");
        names.put("00002a65-0000-1000-8000-00805f9b34fb", "Cycling Power Feature");
        names.put(CALIBRATION, "Cycling Power Control Point");
        names.put(FITNESS, "Indoor Bike Data");
        names.put(TEMPERATURE, "Temperature Measurement");
        names.put("0000fff5-0000-1000-8000-00805f9b34fb", "Thermo");
    }

    /**
     * Exact-match lookup; a miss, including null, yields "Unknown Characteristic" instead of null.
     */
    public static String lookup(String uuid) {
        String name = names.get(uuid);
        return name == null ? "Unknown Characteristic" : name;
    }
}
