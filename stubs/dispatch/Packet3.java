// The files' shrunk name for the FIT SDK's com.garmin.fit.UserProfileMesg (global message 3), handing on to it.
package dispatch;

import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.Mesg;

public class Packet3 extends UserProfileMesg {
	public Packet3(Mesg mesg) {
		super(mesg);
	}
}
