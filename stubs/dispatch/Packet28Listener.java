// The files' shrunk name for the FIT SDK's com.garmin.fit.ScheduleMesgListener (global message 28): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet28Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
