// The files' shrunk name for the FIT SDK's com.garmin.fit.PowerZoneMesg (global message 9), handing on to it.
package dispatch;

import com.garmin.fit.PowerZoneMesg;
import com.garmin.fit.Mesg;

public class Packet9 extends PowerZoneMesg {
	public Packet9(Mesg mesg) {
		super(mesg);
	}
}
