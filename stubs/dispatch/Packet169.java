// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoFrameMesg (global message 169), handing on to it.
package dispatch;

import com.garmin.fit.VideoFrameMesg;
import com.garmin.fit.Mesg;

public class Packet169 extends VideoFrameMesg {
	public Packet169(Mesg mesg) {
		super(mesg);
	}
}
