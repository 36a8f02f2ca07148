// The files' shrunk name for the FIT SDK's com.garmin.fit.ExdDataConceptConfigurationMesgListener (global message 202): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface ClickListener {
	void handle();
}
