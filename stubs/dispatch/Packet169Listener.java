// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoFrameMesgListener (global message 169): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet169Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
