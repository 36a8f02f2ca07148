// The files' shrunk name for the FIT SDK's com.garmin.fit.OhrSettingsMesgListener (global message 188): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet188Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
