// The files' shrunk name for the FIT SDK's com.garmin.fit.SetMesgListener (global message 225): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet225Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
