// The files' shrunk name for the FIT SDK's com.garmin.fit.CadenceZoneMesg (global message 131), handing on to it.
package dispatch;

import com.garmin.fit.CadenceZoneMesg;
import com.garmin.fit.Mesg;

public class Packet131 extends CadenceZoneMesg {
	public Packet131(Mesg mesg) {
		super(mesg);
	}
}
