// The files' shrunk name for the FIT SDK's com.garmin.fit.GoalMesg (global message 15), handing on to it.
package dispatch;

import com.garmin.fit.GoalMesg;
import com.garmin.fit.Mesg;

public class Packet15 extends GoalMesg {
	public Packet15(Mesg mesg) {
		super(mesg);
	}
}
