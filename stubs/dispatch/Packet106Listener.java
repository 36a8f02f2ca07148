// The files' shrunk name for the FIT SDK's com.garmin.fit.SlaveDeviceMesgListener (global message 106): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet106Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
