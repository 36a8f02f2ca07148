// The files' shrunk name for the FIT SDK's com.garmin.fit.MesgCapabilitiesMesgListener (global message 38): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet38Listener {
	void handle();
}
