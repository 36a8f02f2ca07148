// The files' shrunk name for the FIT SDK's com.garmin.fit.AntRxMesgListener (global message 80): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface GpsPlayerTask {
	void handle();
}
