// The files' shrunk name for the FIT SDK's com.garmin.fit.MemoGlobMesg (global message 145), handing on to it.
package dispatch;

import com.garmin.fit.MemoGlobMesg;
import com.garmin.fit.Mesg;

public class TrackLoader extends MemoGlobMesg {
	public TrackLoader(Mesg mesg) {
		super(mesg);
	}
}
