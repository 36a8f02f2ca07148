// The files' shrunk name for the FIT SDK's com.garmin.fit.DeviceInfoMesg (global message 23), handing on to it.
package dispatch;

import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Mesg;

public class TrackHost extends DeviceInfoMesg {
	public TrackHost(Mesg mesg) {
		super(mesg);
	}
}
