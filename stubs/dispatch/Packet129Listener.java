// The files' shrunk name for the FIT SDK's com.garmin.fit.WeatherAlertMesgListener (global message 129): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet129Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
