// The files' shrunk name for the FIT SDK's com.garmin.fit.TimestampCorrelationMesg (global message 162), handing on to it.
package dispatch;

import com.garmin.fit.TimestampCorrelationMesg;
import com.garmin.fit.Mesg;

public class Packet162 extends TimestampCorrelationMesg {
	public Packet162(Mesg mesg) {
		super(mesg);
	}
}
