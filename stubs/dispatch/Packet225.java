// The files' shrunk name for the FIT SDK's com.garmin.fit.SetMesg (global message 225), handing on to it.
package dispatch;

import com.garmin.fit.SetMesg;
import com.garmin.fit.Mesg;

public class Packet225 extends SetMesg {
	public Packet225(Mesg mesg) {
		super(mesg);
	}
}
