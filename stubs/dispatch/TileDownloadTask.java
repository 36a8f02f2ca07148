// The files' shrunk name for the FIT SDK's com.garmin.fit.FieldCapabilitiesMesgListener (global message 39): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface TileDownloadTask {
	void handle();
}
