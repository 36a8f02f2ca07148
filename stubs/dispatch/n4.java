// Stand-in for the FIT SDK's RecordMesg under its shrunk name n4: hands on to com.garmin.fit.RecordMesg.
package dispatch;

import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;

public final class n4 extends i3 {

	public n4(){
		super(new RecordMesg());
	}
	n4(Mesg mesg){
		super(mesg);
	}
}
