// The files' shrunk name for the FIT SDK's com.garmin.fit.StressLevelMesg (global message 227), handing on to it.
package dispatch;

import com.garmin.fit.StressLevelMesg;
import com.garmin.fit.Mesg;

public class Packet227 extends StressLevelMesg {
	public Packet227(Mesg mesg) {
		super(mesg);
	}
}
