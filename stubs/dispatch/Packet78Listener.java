// The files' shrunk name for the FIT SDK's com.garmin.fit.HrvMesgListener (global message 78): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet78Listener {
	void handle();
}
