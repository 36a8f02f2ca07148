// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentPointMesg (global message 150), handing on to it.
package dispatch;

import com.garmin.fit.SegmentPointMesg;
import com.garmin.fit.Mesg;

public class Packet150 extends SegmentPointMesg {
	public Packet150(Mesg mesg) {
		super(mesg);
	}
}
