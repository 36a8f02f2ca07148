// The files' shrunk name for the FIT SDK's com.garmin.fit.DiveSettingsMesgListener (global message 258): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface ExportConfirmListener {
	void handle();
}
