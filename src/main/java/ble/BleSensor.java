package ble;

/**
 * Type of sTracksRoot's bleSensor field, which nothing reads or sets.
 */
public class BleSensor {
}
