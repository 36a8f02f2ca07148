// The files' shrunk name for the FIT SDK's com.garmin.fit.FileCapabilitiesMesg (global message 37), handing on to it.
package dispatch;

import com.garmin.fit.FileCapabilitiesMesg;
import com.garmin.fit.Mesg;

public class Packet37 extends FileCapabilitiesMesg {
	public Packet37(Mesg mesg) {
		super(mesg);
	}
}
