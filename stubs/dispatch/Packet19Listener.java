// The files' shrunk name for the FIT SDK's com.garmin.fit.LapMesgListener (global message 19): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet19Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
