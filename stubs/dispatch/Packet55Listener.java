// The files' shrunk name for the FIT SDK's com.garmin.fit.MonitoringMesgListener (global message 55): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet55Listener {
	void handle();
}
