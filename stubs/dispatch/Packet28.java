// The files' shrunk name for the FIT SDK's com.garmin.fit.ScheduleMesg (global message 28), handing on to it.
package dispatch;

import com.garmin.fit.ScheduleMesg;
import com.garmin.fit.Mesg;

public class Packet28 extends ScheduleMesg {
	public Packet28(Mesg mesg) {
		super(mesg);
	}
}
