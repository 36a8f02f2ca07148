// The files' shrunk name for the FIT SDK's com.garmin.fit.FileCapabilitiesMesgListener (global message 37): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface TouchFeedbackThread {
	void handle();
}
