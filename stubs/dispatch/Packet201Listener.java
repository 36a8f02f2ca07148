// The files' shrunk name for the FIT SDK's com.garmin.fit.ExdDataFieldConfigurationMesgListener (global message 201): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet201Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
