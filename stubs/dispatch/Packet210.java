// The files' shrunk name for the FIT SDK's com.garmin.fit.OneDSensorCalibrationMesg (global message 210), handing on to it.
package dispatch;

import com.garmin.fit.OneDSensorCalibrationMesg;
import com.garmin.fit.Mesg;

public class Packet210 extends OneDSensorCalibrationMesg {
	public Packet210(Mesg mesg) {
		super(mesg);
	}
}
