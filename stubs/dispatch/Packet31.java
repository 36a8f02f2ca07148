// The files' shrunk name for the FIT SDK's com.garmin.fit.CourseMesg (global message 31), handing on to it.
package dispatch;

import com.garmin.fit.CourseMesg;
import com.garmin.fit.Mesg;

public class Packet31 extends CourseMesg {
	public Packet31(Mesg mesg) {
		super(mesg);
	}
}
