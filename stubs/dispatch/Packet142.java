// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentLapMesg (global message 142), handing on to it.
package dispatch;

import com.garmin.fit.SegmentLapMesg;
import com.garmin.fit.Mesg;

public class Packet142 extends SegmentLapMesg {
	public Packet142(Mesg mesg) {
		super(mesg);
	}
}
