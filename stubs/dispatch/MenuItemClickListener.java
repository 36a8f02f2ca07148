// The files' shrunk name for the FIT SDK's com.garmin.fit.ActivityMesg (global message 34), handing on to it.
package dispatch;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.Mesg;

public class MenuItemClickListener extends ActivityMesg {
	public MenuItemClickListener(Mesg mesg) {
		super(mesg);
	}
}
