// The files' shrunk name for the FIT SDK's com.garmin.fit.HrvMesg (global message 78), handing on to it.
package dispatch;

import com.garmin.fit.HrvMesg;
import com.garmin.fit.Mesg;

public class Packet78 extends HrvMesg {
	public Packet78(Mesg mesg) {
		super(mesg);
	}
}
