// The files' shrunk name for the FIT SDK's com.garmin.fit.SlaveDeviceMesg (global message 106), handing on to it.
package dispatch;

import com.garmin.fit.SlaveDeviceMesg;
import com.garmin.fit.Mesg;

public class Packet106 extends SlaveDeviceMesg {
	public Packet106(Mesg mesg) {
		super(mesg);
	}
}
