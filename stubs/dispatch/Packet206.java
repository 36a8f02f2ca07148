// The files' shrunk name for the FIT SDK's com.garmin.fit.FieldDescriptionMesg (global message 206), handing on to it.
package dispatch;

import com.garmin.fit.FieldDescriptionMesg;
import com.garmin.fit.Mesg;

public class Packet206 extends FieldDescriptionMesg {
	public Packet206(Mesg mesg) {
		super(mesg);
	}
}
