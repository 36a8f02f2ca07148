// The files' shrunk name for the FIT SDK's com.garmin.fit.DeviceSettingsMesgListener (global message 2): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface WayPointExporter {
	void handle();
}
