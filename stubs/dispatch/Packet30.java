// The files' shrunk name for the FIT SDK's com.garmin.fit.WeightScaleMesg (global message 30), handing on to it.
package dispatch;

import com.garmin.fit.WeightScaleMesg;
import com.garmin.fit.Mesg;

public class Packet30 extends WeightScaleMesg {
	public Packet30(Mesg mesg) {
		super(mesg);
	}
}
