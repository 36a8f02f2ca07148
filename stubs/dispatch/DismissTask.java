// The files' shrunk name for the FIT SDK's com.garmin.fit.DiveSummaryMesg (global message 268), handing on to it.
package dispatch;

import com.garmin.fit.DiveSummaryMesg;
import com.garmin.fit.Mesg;

public class DismissTask extends DiveSummaryMesg {
	public DismissTask(Mesg mesg) {
		super(mesg);
	}
}
