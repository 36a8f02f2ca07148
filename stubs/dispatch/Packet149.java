// The files' shrunk name for the FIT SDK's com.garmin.fit.SegmentLeaderboardEntryMesg (global message 149), handing on to it.
package dispatch;

import com.garmin.fit.SegmentLeaderboardEntryMesg;
import com.garmin.fit.Mesg;

public class Packet149 extends SegmentLeaderboardEntryMesg {
	public Packet149(Mesg mesg) {
		super(mesg);
	}
}
