// The files' shrunk name for the FIT SDK's com.garmin.fit.BarometerDataMesg (global message 209), handing on to it.
package dispatch;

import com.garmin.fit.BarometerDataMesg;
import com.garmin.fit.Mesg;

public class ConfirmListener extends BarometerDataMesg {
	public ConfirmListener(Mesg mesg) {
		super(mesg);
	}
}
