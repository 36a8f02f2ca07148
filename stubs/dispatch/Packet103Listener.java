// The files' shrunk name for the FIT SDK's com.garmin.fit.MonitoringInfoMesgListener (global message 103): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet103Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
