// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoClipMesg (global message 187), handing on to it.
package dispatch;

import com.garmin.fit.VideoClipMesg;
import com.garmin.fit.Mesg;

public class Packet187 extends VideoClipMesg {
	public Packet187(Mesg mesg) {
		super(mesg);
	}
}
