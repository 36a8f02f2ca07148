// The files' shrunk name for the FIT SDK's com.garmin.fit.AntRxMesg (global message 80), handing on to it.
package dispatch;

import com.garmin.fit.AntRxMesg;
import com.garmin.fit.Mesg;

public class Packet80 extends AntRxMesg {
	public Packet80(Mesg mesg) {
		super(mesg);
	}
}
