// The files' shrunk name for the FIT SDK's com.garmin.fit.BarometerDataMesgListener (global message 209): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface ImportJob {
	void handle();
}
