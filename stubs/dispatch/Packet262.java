// The files' shrunk name for the FIT SDK's com.garmin.fit.DiveAlarmMesg (global message 262), handing on to it.
package dispatch;

import com.garmin.fit.DiveAlarmMesg;
import com.garmin.fit.Mesg;

public class Packet262 extends DiveAlarmMesg {
	public Packet262(Mesg mesg) {
		super(mesg);
	}
}
