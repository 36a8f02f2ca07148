// The files' shrunk name for the FIT SDK's com.garmin.fit.MetZoneMesgListener (global message 10): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet10Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
