// The files' shrunk name for the FIT SDK's com.garmin.fit.CameraEventMesgListener (global message 161): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet161Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
