// The files' shrunk name for the FIT SDK's com.garmin.fit.ConnectivityMesg (global message 127), handing on to it.
package dispatch;

import com.garmin.fit.ConnectivityMesg;
import com.garmin.fit.Mesg;

public class Packet127 extends ConnectivityMesg {
	public Packet127(Mesg mesg) {
		super(mesg);
	}
}
