// The files' shrunk name for the FIT SDK's com.garmin.fit.HrZoneMesgListener (global message 8): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet8Listener {
	void handle();
}
