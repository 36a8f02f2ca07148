// The files' shrunk name for the FIT SDK's com.garmin.fit.WatchfaceSettingsMesgListener (global message 159): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet159Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
