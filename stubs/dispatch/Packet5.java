// The files' shrunk name for the FIT SDK's com.garmin.fit.SdmProfileMesg (global message 5), handing on to it.
package dispatch;

import com.garmin.fit.SdmProfileMesg;
import com.garmin.fit.Mesg;

public class Packet5 extends SdmProfileMesg {
	public Packet5(Mesg mesg) {
		super(mesg);
	}
}
