// The files' shrunk name for the FIT SDK's com.garmin.fit.HrMesgListener (global message 132): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet132Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
