// The files' shrunk name for the FIT SDK's com.garmin.fit.SoftwareMesg (global message 35), handing on to it.
package dispatch;

import com.garmin.fit.SoftwareMesg;
import com.garmin.fit.Mesg;

public class Packet35 extends SoftwareMesg {
	public Packet35(Mesg mesg) {
		super(mesg);
	}
}
