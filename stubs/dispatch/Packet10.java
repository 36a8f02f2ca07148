// The files' shrunk name for the FIT SDK's com.garmin.fit.MetZoneMesg (global message 10), handing on to it.
package dispatch;

import com.garmin.fit.MetZoneMesg;
import com.garmin.fit.Mesg;

public class Packet10 extends MetZoneMesg {
	public Packet10(Mesg mesg) {
		super(mesg);
	}
}
