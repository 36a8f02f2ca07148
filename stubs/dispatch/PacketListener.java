// The files' shrunk name for the FIT SDK's com.garmin.fit.MesgListener: dispatch is onMesg.
package dispatch;

import com.garmin.fit.Mesg;
import com.garmin.fit.MesgListener;

public interface PacketListener extends MesgListener {
	void dispatch(Packet packet);

	@Override
	default void onMesg(Mesg mesg) {
		dispatch(new Packet(mesg));
	}
}
