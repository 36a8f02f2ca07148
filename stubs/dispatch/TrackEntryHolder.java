// The files' shrunk name for the FIT SDK's com.garmin.fit.BikeProfileMesg (global message 6), handing on to it.
package dispatch;

import com.garmin.fit.BikeProfileMesg;
import com.garmin.fit.Mesg;

public class TrackEntryHolder extends BikeProfileMesg {
	public TrackEntryHolder(Mesg mesg) {
		super(mesg);
	}
}
