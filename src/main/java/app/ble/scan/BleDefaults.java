package app.ble.scan;

/**
 * Default value BluetoothLeService reads when its class is loaded.
 */
public final class BleDefaults {

    /**
     * A compile-time constant, so the value is inlined into classes compiled against it.
     */
    public static final int DEFAULT_VALUE = 0;
}
