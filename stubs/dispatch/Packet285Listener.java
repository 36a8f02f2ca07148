// The files' shrunk name for the FIT SDK's com.garmin.fit.JumpMesgListener (global message 285): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet285Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
