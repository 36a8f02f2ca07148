// Stand-in for the ANT+ plugin library: not the vendor's code, written from the app's calls.
// Result of a scan or connect request; the names other than SUCCESS are those the app compares the text with.
package defines;

public enum ConnectResult {
    SUCCESS,
    SEARCH_TIMEOUT,
    OTHER_FAILURE,
    CHANNEL_NOT_AVAILABLE,
    DEPENDENCY_NOT_INSTALLED,
    ADAPTER_NOT_DETECTED
}
