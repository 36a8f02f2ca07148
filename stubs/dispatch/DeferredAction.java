// The files' shrunk name for the FIT SDK's com.garmin.fit.AccelerometerDataMesg (global message 165), handing on to it.
package dispatch;

import com.garmin.fit.AccelerometerDataMesg;
import com.garmin.fit.Mesg;

public class DeferredAction extends AccelerometerDataMesg {
	public DeferredAction(Mesg mesg) {
		super(mesg);
	}
}
