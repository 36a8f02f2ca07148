// The files' shrunk name for the FIT SDK's com.garmin.fit.NmeaSentenceMesg (global message 177), handing on to it.
package dispatch;

import com.garmin.fit.NmeaSentenceMesg;
import com.garmin.fit.Mesg;

public class Packet177 extends NmeaSentenceMesg {
	public Packet177(Mesg mesg) {
		super(mesg);
	}
}
