// The files' shrunk name for the FIT SDK's com.garmin.fit.WorkoutMesg (global message 26), handing on to it.
package dispatch;

import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.Mesg;

public class Packet26 extends WorkoutMesg {
	public Packet26(Mesg mesg) {
		super(mesg);
	}
}
