// The files' shrunk name for the FIT SDK's com.garmin.fit.CameraEventMesg (global message 161), handing on to it.
package dispatch;

import com.garmin.fit.CameraEventMesg;
import com.garmin.fit.Mesg;

public class ScanContext extends CameraEventMesg {
	public ScanContext(Mesg mesg) {
		super(mesg);
	}
}
