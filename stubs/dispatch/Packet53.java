// The files' shrunk name for the FIT SDK's com.garmin.fit.SpeedZoneMesg (global message 53), handing on to it.
package dispatch;

import com.garmin.fit.SpeedZoneMesg;
import com.garmin.fit.Mesg;

public class Packet53 extends SpeedZoneMesg {
	public Packet53(Mesg mesg) {
		super(mesg);
	}
}
