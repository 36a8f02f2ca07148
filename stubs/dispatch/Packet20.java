// The files' shrunk name for the FIT SDK's com.garmin.fit.RecordMesg (global message 20), handing on to it.
package dispatch;

import com.garmin.fit.RecordMesg;
import com.garmin.fit.Mesg;

public class Packet20 extends RecordMesg {
	public Packet20(Mesg mesg) {
		super(mesg);
	}
}
