// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentIdMesgListener (global message 148): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet148Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
