// The files' shrunk name for the FIT SDK's com.garmin.fit.SportMesg (global message 12), handing on to it.
package dispatch;

import com.garmin.fit.SportMesg;
import com.garmin.fit.Mesg;

public class Packet12 extends SportMesg {
	public Packet12(Mesg mesg) {
		super(mesg);
	}
}
