// The files' shrunk name for the FIT SDK's com.garmin.fit.WeatherAlertMesg (global message 129), handing on to it.
package dispatch;

import com.garmin.fit.WeatherAlertMesg;
import com.garmin.fit.Mesg;

public class Packet129 extends WeatherAlertMesg {
	public Packet129(Mesg mesg) {
		super(mesg);
	}
}
