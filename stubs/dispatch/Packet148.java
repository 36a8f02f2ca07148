// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentIdMesg (global message 148), handing on to it.
package dispatch;

import com.garmin.fit.SegmentIdMesg;
import com.garmin.fit.Mesg;

public class Packet148 extends SegmentIdMesg {
	public Packet148(Mesg mesg) {
		super(mesg);
	}
}
