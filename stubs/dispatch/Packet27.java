// The files' shrunk name for the FIT SDK's com.garmin.fit.WorkoutStepMesg (global message 27), handing on to it.
package dispatch;

import com.garmin.fit.WorkoutStepMesg;
import com.garmin.fit.Mesg;

public class Packet27 extends WorkoutStepMesg {
	public Packet27(Mesg mesg) {
		super(mesg);
	}
}
