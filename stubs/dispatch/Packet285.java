// The files' shrunk name for the FIT SDK's com.garmin.fit.JumpMesg (global message 285), handing on to it.
package dispatch;

import com.garmin.fit.JumpMesg;
import com.garmin.fit.Mesg;

public class Packet285 extends JumpMesg {
	public Packet285(Mesg mesg) {
		super(mesg);
	}
}
