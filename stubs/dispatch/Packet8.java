// The files' shrunk name for the FIT SDK's com.garmin.fit.HrZoneMesg (global message 8), handing on to it.
package dispatch;

import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.Mesg;

public class Packet8 extends HrZoneMesg {
	public Packet8(Mesg mesg) {
		super(mesg);
	}
}
