// The files' shrunk name for the FIT SDK's com.garmin.fit.WorkoutSessionMesgListener (global message 158): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet158Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
