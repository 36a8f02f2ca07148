// The files' shrunk name for the FIT SDK's com.garmin.fit.MagnetometerDataMesg (global message 208), handing on to it.
package dispatch;

import com.garmin.fit.MagnetometerDataMesg;
import com.garmin.fit.Mesg;

public class Packet208 extends MagnetometerDataMesg {
	public Packet208(Mesg mesg) {
		super(mesg);
	}
}
