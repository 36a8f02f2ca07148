// The files' shrunk name for the FIT SDK's com.garmin.fit.GoalMesgListener (global message 15): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet15Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
