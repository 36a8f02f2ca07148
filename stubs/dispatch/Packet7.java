// The files' shrunk name for the FIT SDK's com.garmin.fit.ZonesTargetMesg (global message 7), handing on to it.
package dispatch;

import com.garmin.fit.ZonesTargetMesg;
import com.garmin.fit.Mesg;

public class Packet7 extends ZonesTargetMesg {
	public Packet7(Mesg mesg) {
		super(mesg);
	}
}
