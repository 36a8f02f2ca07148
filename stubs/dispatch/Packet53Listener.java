// The files' shrunk name for the FIT SDK's com.garmin.fit.SpeedZoneMesgListener (global message 53): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet53Listener {
	void handle();
}
