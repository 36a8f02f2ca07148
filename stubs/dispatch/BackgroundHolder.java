// The files' shrunk name for the FIT SDK's com.garmin.fit.CapabilitiesMesgListener (global message 1): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface BackgroundHolder {
	void handle();
}
