// The files' shrunk name for the FIT SDK's com.garmin.fit.DiveSummaryMesgListener (global message 268): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet268Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
