/*
 * Maps the full lowercase 128-bit UUID string of a GATT service to a readable name, filled once by
 * the static block; lookup matches the string exactly, so any other spelling of a listed UUID,
 * such as upper case, gets the fallback name.
 */
package app.ble.scan;

import java.util.HashMap;

/**
 * Readable names of the GATT services a sensor offers, by full 128-bit UUID string.
 */
public final class GattServices {

    static final HashMap<String, String> names = new HashMap<>();

    static {
        names.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
        names.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
        names.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
        names.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate");
        names.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");
        names.put("00001816-0000-1000-8000-00805f9b34fb", "Cycling Speed and Cadence");
        names.put("00001818-0000-1000-8000-00805f9b34fb", "Cycling Power");
        names.put("0000181a-0000-1000-8000-00805f9b34fb", "Environmental Sensing");
        names.put("00001826-0000-1000-8000-00805f9b34fb", "Fitness Machine");
    }

    /**
     * An unlisted UUID, or null, gives "Unknown Service", so callers never receive null.
     */
    public static String lookup(String uuid) {
        String name = names.get(uuid);
        return name == null ? "Unknown Service" : name;
    }
}
