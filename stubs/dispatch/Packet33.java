// The files' shrunk name for the FIT SDK's com.garmin.fit.TotalsMesg (global message 33), handing on to it.
package dispatch;

import com.garmin.fit.TotalsMesg;
import com.garmin.fit.Mesg;

public class Packet33 extends TotalsMesg {
	public Packet33(Mesg mesg) {
		super(mesg);
	}
}
