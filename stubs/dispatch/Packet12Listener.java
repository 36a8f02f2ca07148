// The files' shrunk name for the FIT SDK's com.garmin.fit.SportMesgListener (global message 12): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet12Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
