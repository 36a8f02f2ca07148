// The files' shrunk name for the FIT SDK's com.garmin.fit.MonitoringMesg (global message 55), handing on to it.
package dispatch;

import com.garmin.fit.MonitoringMesg;
import com.garmin.fit.Mesg;

public class Packet55 extends MonitoringMesg {
	public Packet55(Mesg mesg) {
		super(mesg);
	}
}
