// The files' shrunk name for the FIT SDK's com.garmin.fit.StressLevelMesgListener (global message 227): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet227Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
