// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoDescriptionMesgListener (global message 186): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet186Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
