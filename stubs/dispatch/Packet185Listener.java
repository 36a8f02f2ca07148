// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoTitleMesgListener (global message 185): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet185Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
