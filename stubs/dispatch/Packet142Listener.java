// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentLapMesgListener (global message 142): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet142Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
