// The files' shrunk name for the FIT SDK's com.garmin.fit.AntChannelIdMesg (global message 82), handing on to it.
package dispatch;

import com.garmin.fit.AntChannelIdMesg;
import com.garmin.fit.Mesg;

public class MenuListAdapter extends AntChannelIdMesg {
	public MenuListAdapter(Mesg mesg) {
		super(mesg);
	}
}
