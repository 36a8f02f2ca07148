// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoMesgListener (global message 184): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet184Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
