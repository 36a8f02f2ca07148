// The files' shrunk name for the FIT SDK's com.garmin.fit.TimestampCorrelationMesgListener (global message 162): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet162Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
