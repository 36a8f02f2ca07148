// The files' shrunk name for the FIT SDK's com.garmin.fit.OneDSensorCalibrationMesgListener (global message 210): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet210Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
