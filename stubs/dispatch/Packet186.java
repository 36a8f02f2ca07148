// The files' shrunk name for the FIT SDK's com.garmin.fit.VideoDescriptionMesg (global message 186), handing on to it.
package dispatch;

import com.garmin.fit.VideoDescriptionMesg;
import com.garmin.fit.Mesg;

public class Packet186 extends VideoDescriptionMesg {
	public Packet186(Mesg mesg) {
		super(mesg);
	}
}
