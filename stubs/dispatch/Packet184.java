// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoMesg (global message 184), handing on to it.
package dispatch;

import com.garmin.fit.VideoMesg;
import com.garmin.fit.Mesg;

public class Packet184 extends VideoMesg {
	public Packet184(Mesg mesg) {
		super(mesg);
	}
}
