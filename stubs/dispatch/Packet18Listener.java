// The files' shrunk name for the FIT SDK's com.garmin.fit.SessionMesgListener (global message 18): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet18Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
