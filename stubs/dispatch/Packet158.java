// The files' shrunk name for the FIT SDK's com.garmin.fit.WorkoutSessionMesg (global message 158), handing on to it.
package dispatch;

import com.garmin.fit.WorkoutSessionMesg;
import com.garmin.fit.Mesg;

public class Packet158 extends WorkoutSessionMesg {
	public Packet158(Mesg mesg) {
		super(mesg);
	}
}
