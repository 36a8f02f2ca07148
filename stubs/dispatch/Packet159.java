// The files' shrunk name for the FIT SDK's com.garmin.fit.WatchfaceSettingsMesg (global message 159), handing on to it.
package dispatch;

import com.garmin.fit.WatchfaceSettingsMesg;
import com.garmin.fit.Mesg;

public class Packet159 extends WatchfaceSettingsMesg {
	public Packet159(Mesg mesg) {
		super(mesg);
	}
}
