// The files' shrunk name for the FIT SDK's com.garmin.fit.AccelerometerDataMesgListener (global message 165): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface ConnectClickListener {
	void handle();
}
