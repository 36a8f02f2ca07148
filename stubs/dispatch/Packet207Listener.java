// The files' shrunk name for the FIT SDK's com.garmin.fit.DeveloperDataIdMesgListener (global message 207): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet207Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
