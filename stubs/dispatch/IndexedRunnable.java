// The files' shrunk name for the FIT SDK's com.garmin.fit.AviationAttitudeMesgListener (global message 178): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface IndexedRunnable {
	void handle();
}
