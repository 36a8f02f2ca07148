// The files' shrunk name for the FIT SDK's com.garmin.fit.PadMesg (global message 105), handing on to it.
package dispatch;

import com.garmin.fit.PadMesg;
import com.garmin.fit.Mesg;

public class Packet105 extends PadMesg {
	public Packet105(Mesg mesg) {
		super(mesg);
	}
}
