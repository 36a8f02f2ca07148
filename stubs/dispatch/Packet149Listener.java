// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentLeaderboardEntryMesgListener (global message 149): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet149Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
