// The files' shrunk name for the FIT SDK's com.garmin.fit.CadenceZoneMesgListener (global message 131): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface FileScanTask {
	void handle();
}
