// The files' shrunk name for the FIT SDK's com.garmin.fit.ClimbProMesgListener (global message 317): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet317Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
