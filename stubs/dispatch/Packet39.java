// The files' shrunk name for the FIT SDK's com.garmin.fit.FieldCapabilitiesMesg (global message 39), handing on to it.
package dispatch;

import com.garmin.fit.FieldCapabilitiesMesg;
import com.garmin.fit.Mesg;

public class Packet39 extends FieldCapabilitiesMesg {
	public Packet39(Mesg mesg) {
		super(mesg);
	}
}
