// The files' shrunk name for the FIT SDK's com.garmin.fit.AntChannelIdMesgListener (global message 82): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet82Listener {
	void handle();
}
