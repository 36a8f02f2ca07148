// The files' shrunk name for the FIT SDK's com.garmin.fit.WeatherConditionsMesgListener (global message 128): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet128Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
