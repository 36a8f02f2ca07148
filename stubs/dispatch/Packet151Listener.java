// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentFileMesgListener (global message 151): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet151Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
