// The files' shrunk name for the FIT SDK's com.garmin.fit.DeveloperDataIdMesg (global message 207), handing on to it.
package dispatch;

import com.garmin.fit.DeveloperDataIdMesg;
import com.garmin.fit.Mesg;

public class Packet207 extends DeveloperDataIdMesg {
	public Packet207(Mesg mesg) {
		super(mesg);
	}
}
