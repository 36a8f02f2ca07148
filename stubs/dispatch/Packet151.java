// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentFileMesg (global message 151), handing on to it.
package dispatch;

import com.garmin.fit.SegmentFileMesg;
import com.garmin.fit.Mesg;

public class Packet151 extends SegmentFileMesg {
	public Packet151(Mesg mesg) {
		super(mesg);
	}
}
