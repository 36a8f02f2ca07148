// The files' shrunk name for the FIT SDK's com.garmin.fit.LengthMesg (global message 101), handing on to it.
package dispatch;

import com.garmin.fit.LengthMesg;
import com.garmin.fit.Mesg;

public class Packet101 extends LengthMesg {
	public Packet101(Mesg mesg) {
		super(mesg);
	}
}
