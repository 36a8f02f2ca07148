// The files' shrunk name for the FIT SDK's com.garmin.fit.OhrSettingsMesg (global message 188), handing on to it.
package dispatch;

import com.garmin.fit.OhrSettingsMesg;
import com.garmin.fit.Mesg;

public class Packet188 extends OhrSettingsMesg {
	public Packet188(Mesg mesg) {
		super(mesg);
	}
}
