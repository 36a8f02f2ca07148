// Stand-in for the watch accessory SDK's exception for a device the SDK doesn't support.
package sdk;

public class UnsupportedSdkException extends Exception {
	public UnsupportedSdkException(String message) {
		super(message);
	}
}
