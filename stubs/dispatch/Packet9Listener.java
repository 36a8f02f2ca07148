// The files' shrunk name for the FIT SDK's com.garmin.fit.PowerZoneMesgListener (global message 9): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet9Listener {
	void handle();
}
