// The files' shrunk name for the FIT SDK's com.garmin.fit.WeatherConditionsMesg (global message 128), handing on to it.
package dispatch;

import com.garmin.fit.WeatherConditionsMesg;
import com.garmin.fit.Mesg;

public class Packet128 extends WeatherConditionsMesg {
	public Packet128(Mesg mesg) {
		super(mesg);
	}
}
