// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Answer to a connect request.
package plugin;

import defines.ConnectResult;
import defines.ConnectionState;

public interface ConnectCallback {
    void onConnect(PluginController controller, ConnectResult result, ConnectionState state);
}
