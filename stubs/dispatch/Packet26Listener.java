// The files' shrunk name for the FIT SDK's com.garmin.fit.WorkoutMesgListener (global message 26): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet26Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
