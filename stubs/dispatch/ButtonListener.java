// The files' shrunk name for the FIT SDK's com.garmin.fit.CapabilitiesMesg (global message 1), handing on to it.
package dispatch;

import com.garmin.fit.CapabilitiesMesg;
import com.garmin.fit.Mesg;

public class ButtonListener extends CapabilitiesMesg {
	public ButtonListener(Mesg mesg) {
		super(mesg);
	}
}
