// The files' shrunk name for the FIT SDK's com.garmin.fit.FileCreatorMesg (global message 49), handing on to it.
package dispatch;

import com.garmin.fit.FileCreatorMesg;
import com.garmin.fit.Mesg;

public class Packet49 extends FileCreatorMesg {
	public Packet49(Mesg mesg) {
		super(mesg);
	}
}
