// The files' shrunk name for the FIT SDK's com.garmin.fit.MonitoringInfoMesg (global message 103), handing on to it.
package dispatch;

import com.garmin.fit.MonitoringInfoMesg;
import com.garmin.fit.Mesg;

public class Packet103 extends MonitoringInfoMesg {
	public Packet103(Mesg mesg) {
		super(mesg);
	}
}
