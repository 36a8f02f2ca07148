// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// State of a device connection.
package defines;

public enum ConnectionState {
    TRACKING,
    DEAD
}
