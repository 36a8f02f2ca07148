// The files' shrunk name for the FIT SDK's com.garmin.fit.TrainingFileMesg (global message 72), handing on to it.
package dispatch;

import com.garmin.fit.TrainingFileMesg;
import com.garmin.fit.Mesg;

public class Packet72 extends TrainingFileMesg {
	public Packet72(Mesg mesg) {
		super(mesg);
	}
}
