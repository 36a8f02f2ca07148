// The files' shrunk name for the FIT SDK's com.garmin.fit.ObdiiDataMesgListener (global message 174): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet174Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
