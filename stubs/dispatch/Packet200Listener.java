// The files' shrunk name for the FIT SDK's com.garmin.fit.ExdScreenConfigurationMesgListener (global message 200): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet200Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
