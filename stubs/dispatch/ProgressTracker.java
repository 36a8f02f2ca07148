// The files' shrunk name for the FIT SDK's com.garmin.fit.MagnetometerDataMesgListener (global message 208): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface ProgressTracker {
	void handle();
}
