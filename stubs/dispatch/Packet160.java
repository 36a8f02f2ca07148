// The files' shrunk name for the FIT SDK's com.garmin.fit.GpsMetadataMesg (global message 160), handing on to it.
package dispatch;

import com.garmin.fit.GpsMetadataMesg;
import com.garmin.fit.Mesg;

public class Packet160 extends GpsMetadataMesg {
	public Packet160(Mesg mesg) {
		super(mesg);
	}
}
