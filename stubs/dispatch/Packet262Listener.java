// The files' shrunk name for the FIT SDK's com.garmin.fit.DiveAlarmMesgListener (global message 262): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet262Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
