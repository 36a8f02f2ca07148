// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Answer to a calibration or auto-zero request.
package plugin;

import defines.StatusMessage;

public interface MessageCallback {
    void onStatusMessage(StatusMessage message);
}
