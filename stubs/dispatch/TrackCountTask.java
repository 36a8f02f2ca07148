// The files' shrunk name for the FIT SDK's com.garmin.fit.DiveSettingsMesg (global message 258), handing on to it.
package dispatch;

import com.garmin.fit.DiveSettingsMesg;
import com.garmin.fit.Mesg;

public class TrackCountTask extends DiveSettingsMesg {
	public TrackCountTask(Mesg mesg) {
		super(mesg);
	}
}
