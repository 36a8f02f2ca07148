// The files' shrunk name for the FIT SDK's com.garmin.fit.SdmProfileMesgListener (global message 5): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet5Listener {
	void handle();
}
