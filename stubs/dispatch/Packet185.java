// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoTitleMesg (global message 185), handing on to it.
package dispatch;

import com.garmin.fit.VideoTitleMesg;
import com.garmin.fit.Mesg;

public class Packet185 extends VideoTitleMesg {
	public Packet185(Mesg mesg) {
		super(mesg);
	}
}
