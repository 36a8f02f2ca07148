// The files' shrunk name for the FIT SDK's com.garmin.fit.EventMesg (global message 21), handing on to it.
package dispatch;

import com.garmin.fit.EventMesg;
import com.garmin.fit.Mesg;

public class Packet21 extends EventMesg {
	public Packet21(Mesg mesg) {
		super(mesg);
	}
}
