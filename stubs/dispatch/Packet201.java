// The files' shrunk name for the FIT SDK's com.garmin.fit.ExdDataFieldConfigurationMesg (global message 201), handing on to it.
package dispatch;

import com.garmin.fit.ExdDataFieldConfigurationMesg;
import com.garmin.fit.Mesg;

public class Packet201 extends ExdDataFieldConfigurationMesg {
	public Packet201(Mesg mesg) {
		super(mesg);
	}
}
