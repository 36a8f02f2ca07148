// The files' shrunk name for the FIT SDK's com.garmin.fit.SoftwareMesgListener (global message 35): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet35Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
