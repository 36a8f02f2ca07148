// The files' shrunk name for the FIT SDK's com.garmin.fit.DiveGasMesg (global message 259), handing on to it.
package dispatch;

import com.garmin.fit.DiveGasMesg;
import com.garmin.fit.Mesg;

public class NameConfirmListenerPacket extends DiveGasMesg {
	public NameConfirmListenerPacket(Mesg mesg) {
		super(mesg);
	}
}
