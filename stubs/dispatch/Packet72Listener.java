// The files' shrunk name for the FIT SDK's com.garmin.fit.TrainingFileMesgListener (global message 72): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet72Listener {
	void handle();
}
