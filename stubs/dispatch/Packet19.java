// The files' shrunk name for the FIT SDK's com.garmin.fit.LapMesg (global message 19), handing on to it.
package dispatch;

import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;

public class Packet19 extends LapMesg {
	public Packet19(Mesg mesg) {
		super(mesg);
	}
}
