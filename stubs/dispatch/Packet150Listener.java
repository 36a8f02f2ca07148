// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentPointMesgListener (global message 150): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet150Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
