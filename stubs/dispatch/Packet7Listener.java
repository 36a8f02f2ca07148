// The files' shrunk name for the FIT SDK's com.garmin.fit.ZonesTargetMesgListener (global message 7): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet7Listener {
	void handle();
}
