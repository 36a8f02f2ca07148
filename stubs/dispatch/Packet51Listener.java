// The files' shrunk name for the FIT SDK's com.garmin.fit.BloodPressureMesgListener (global message 51): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet51Listener {
	void handle();
}
