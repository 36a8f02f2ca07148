// The files' shrunk name for the FIT SDK's com.garmin.fit.ThreeDSensorCalibrationMesgListener (global message 167): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet167Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
