// The files' shrunk name for the FIT SDK's com.garmin.fit.SessionMesg (global message 18), handing on to it.
package dispatch;

import com.garmin.fit.SessionMesg;
import com.garmin.fit.Mesg;

public class Packet18 extends SessionMesg {
	public Packet18(Mesg mesg) {
		super(mesg);
	}
}
