// The files' shrunk name for the FIT SDK's com.garmin.fit.FileCreatorMesgListener (global message 49): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet49Listener {
	void handle();
}
