// The files' shrunk name for the FIT SDK's com.garmin.fit.ExerciseTitleMesg (global message 264), handing on to it.
package dispatch;

import com.garmin.fit.ExerciseTitleMesg;
import com.garmin.fit.Mesg;

public class Packet264 extends ExerciseTitleMesg {
	public Packet264(Mesg mesg) {
		super(mesg);
	}
}
