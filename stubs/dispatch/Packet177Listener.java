// The files' shrunk name for the FIT SDK's com.garmin.fit.NmeaSentenceMesgListener (global message 177): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet177Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
