// The files' shrunk name for the FIT SDK's com.garmin.fit.BloodPressureMesg (global message 51), handing on to it.
package dispatch;

import com.garmin.fit.BloodPressureMesg;
import com.garmin.fit.Mesg;

public class Packet51 extends BloodPressureMesg {
	public Packet51(Mesg mesg) {
		super(mesg);
	}
}
