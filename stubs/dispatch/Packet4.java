// The files' shrunk name for the FIT SDK's com.garmin.fit.HrmProfileMesg (global message 4), handing on to it.
package dispatch;

import com.garmin.fit.HrmProfileMesg;
import com.garmin.fit.Mesg;

public class Packet4 extends HrmProfileMesg {
	public Packet4(Mesg mesg) {
		super(mesg);
	}
}
