// The files' shrunk name for the FIT SDK's com.garmin.fit.GyroscopeDataMesgListener (global message 164): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet164Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
