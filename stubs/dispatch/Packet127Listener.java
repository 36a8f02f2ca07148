// The files' shrunk name for the FIT SDK's com.garmin.fit.ConnectivityMesgListener (global message 127): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet127Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
