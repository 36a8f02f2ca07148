// Stand-in for the FIT SDK's DeviceInfoMesg under its shrunk name v0_2: hands on to com.garmin.fit.DeviceInfoMesg.
package dispatch;

import com.garmin.fit.Mesg;

public final class v0_2 extends i3 {

	v0_2(Mesg mesg){
		super(mesg);
	}
}
