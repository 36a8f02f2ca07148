// The files' shrunk name for the FIT SDK's com.garmin.fit.ExerciseTitleMesgListener (global message 264): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet264Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
