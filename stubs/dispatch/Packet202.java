// The files' shrunk name for the FIT SDK's com.garmin.fit.ExdDataConceptConfigurationMesg (global message 202), handing on to it.
package dispatch;

import com.garmin.fit.ExdDataConceptConfigurationMesg;
import com.garmin.fit.Mesg;

public class Packet202 extends ExdDataConceptConfigurationMesg {
	public Packet202(Mesg mesg) {
		super(mesg);
	}
}
