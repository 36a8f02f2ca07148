// The files' shrunk name for the FIT SDK's com.garmin.fit.FileIdMesg (global message 0), handing on to it.
package dispatch;

import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Mesg;

public class Packet0 extends FileIdMesg {
	public Packet0(Mesg mesg) {
		super(mesg);
	}
}
