// The files' shrunk name for the FIT SDK's com.garmin.fit.HrmProfileMesgListener (global message 4): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface LayerPopup {
	void handle();
}
