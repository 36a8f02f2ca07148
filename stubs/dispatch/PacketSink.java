// The files' shrunk name for the FIT SDK's com.garmin.fit.MesgWithEventBroadcaster: accept is onMesg.
package dispatch;

import com.garmin.fit.MesgWithEvent;
import com.garmin.fit.MesgWithEventBroadcaster;

public class PacketSink extends MesgWithEventBroadcaster {
	public void accept(MesgWithEvent mesg) {
		onMesg(mesg);
	}
}
