// The files' shrunk name for the FIT SDK's com.garmin.fit.ClimbProMesg (global message 317), handing on to it.
package dispatch;

import com.garmin.fit.ClimbProMesg;
import com.garmin.fit.Mesg;

public class Packet317 extends ClimbProMesg {
	public Packet317(Mesg mesg) {
		super(mesg);
	}
}
