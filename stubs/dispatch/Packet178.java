// The files' shrunk name for the FIT SDK's com.garmin.fit.AviationAttitudeMesg (global message 178), handing on to it.
package dispatch;

import com.garmin.fit.AviationAttitudeMesg;
import com.garmin.fit.Mesg;

public class Packet178 extends AviationAttitudeMesg {
	public Packet178(Mesg mesg) {
		super(mesg);
	}
}
