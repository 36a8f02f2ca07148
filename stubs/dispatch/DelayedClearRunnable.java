// The files' shrunk name for the FIT SDK's com.garmin.fit.AntTxMesg (global message 81), handing on to it.
package dispatch;

import com.garmin.fit.AntTxMesg;
import com.garmin.fit.Mesg;

public class DelayedClearRunnable extends AntTxMesg {
	public DelayedClearRunnable(Mesg mesg) {
		super(mesg);
	}
}
