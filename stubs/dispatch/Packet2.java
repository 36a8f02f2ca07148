// The files' shrunk name for the FIT SDK's com.garmin.fit.DeviceSettingsMesg (global message 2), handing on to it.
package dispatch;

import com.garmin.fit.DeviceSettingsMesg;
import com.garmin.fit.Mesg;

public class Packet2 extends DeviceSettingsMesg {
	public Packet2(Mesg mesg) {
		super(mesg);
	}
}
