// The files' shrunk name for the FIT SDK's com.garmin.fit.ObdiiDataMesg (global message 174), handing on to it.
package dispatch;

import com.garmin.fit.ObdiiDataMesg;
import com.garmin.fit.Mesg;

public class Packet174 extends ObdiiDataMesg {
	public Packet174(Mesg mesg) {
		super(mesg);
	}
}
