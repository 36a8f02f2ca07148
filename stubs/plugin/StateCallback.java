// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Connection state changes of a connected device.
package plugin;

import defines.ConnectionState;

public interface StateCallback {
    void onStateChange(ConnectionState state);
}
