// The files' shrunk name for the FIT SDK's com.garmin.fit.WorkoutStepMesgListener (global message 27): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet27Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
