// Stand-in for the FIT SDK's FileCreatorMesg under its shrunk name d2: hands on to com.garmin.fit.FileCreatorMesg.
package dispatch;

import com.garmin.fit.FileCreatorMesg;

public final class d2 extends i3 {

	public d2(){
		super(new FileCreatorMesg());
	}
}
