// The files' shrunk name for the FIT SDK's com.garmin.fit.BikeProfileMesgListener (global message 6): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet6Listener {
	void handle();
}
