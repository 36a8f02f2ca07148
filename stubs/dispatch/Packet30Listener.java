// The files' shrunk name for the FIT SDK's com.garmin.fit.WeightScaleMesgListener (global message 30): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet30Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
