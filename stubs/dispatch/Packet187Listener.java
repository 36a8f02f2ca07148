// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoClipMesgListener (global message 187): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet187Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
