// The files' shrunk name for the FIT SDK's com.garmin.fit.PadMesgListener (global message 105): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet105Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
