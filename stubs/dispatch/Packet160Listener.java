// The files' shrunk name for the FIT SDK's com.garmin.fit.GpsMetadataMesgListener (global message 160): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet160Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
