// The files' shrunk name for the FIT SDK's com.garmin.fit.CoursePointMesg (global message 32), handing on to it.
package dispatch;

import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.Mesg;

public class Packet32 extends CoursePointMesg {
	public Packet32(Mesg mesg) {
		super(mesg);
	}
}
