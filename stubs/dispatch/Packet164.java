// The files' shrunk name for the FIT SDK's com.garmin.fit.GyroscopeDataMesg (global message 164), handing on to it.
package dispatch;

import com.garmin.fit.GyroscopeDataMesg;
import com.garmin.fit.Mesg;

public class Packet164 extends GyroscopeDataMesg {
	public Packet164(Mesg mesg) {
		super(mesg);
	}
}
