// The files' shrunk name for the FIT SDK's com.garmin.fit.HrMesg (global message 132), handing on to it.
package dispatch;

import com.garmin.fit.HrMesg;
import com.garmin.fit.Mesg;

public class Packet132 extends HrMesg {
	public Packet132(Mesg mesg) {
		super(mesg);
	}
}
