// The files' shrunk name for the FIT SDK's com.garmin.fit.TotalsMesgListener (global message 33): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet33Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
