// The files' shrunk name for the FIT SDK's com.garmin.fit.CourseMesgListener (global message 31): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet31Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
