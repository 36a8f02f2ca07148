// The files' shrunk name for the FIT SDK's com.garmin.fit.LengthMesgListener (global message 101): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet101Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
