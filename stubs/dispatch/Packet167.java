// The files' shrunk name for the FIT SDK's com.garmin.fit.ThreeDSensorCalibrationMesg (global message 167), handing on to it.
package dispatch;

import com.garmin.fit.ThreeDSensorCalibrationMesg;
import com.garmin.fit.Mesg;

public class Packet167 extends ThreeDSensorCalibrationMesg {
	public Packet167(Mesg mesg) {
		super(mesg);
	}
}
