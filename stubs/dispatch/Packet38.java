// The files' shrunk name for the FIT SDK's com.garmin.fit.MesgCapabilitiesMesg (global message 38), handing on to it.
package dispatch;

import com.garmin.fit.MesgCapabilitiesMesg;
import com.garmin.fit.Mesg;

public class Packet38 extends MesgCapabilitiesMesg {
	public Packet38(Mesg mesg) {
		super(mesg);
	}
}
