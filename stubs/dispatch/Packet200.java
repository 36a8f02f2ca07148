// The files' shrunk name for the FIT SDK's com.garmin.fit.ExdScreenConfigurationMesg (global message 200), handing on to it.
package dispatch;

import com.garmin.fit.ExdScreenConfigurationMesg;
import com.garmin.fit.Mesg;

public class Packet200 extends ExdScreenConfigurationMesg {
	public Packet200(Mesg mesg) {
		super(mesg);
	}
}
