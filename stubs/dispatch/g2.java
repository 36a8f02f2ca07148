// Stand-in for the FIT SDK's FileIdMesg under its shrunk name g2: hands on to com.garmin.fit.FileIdMesg.
package dispatch;

import com.garmin.fit.File;
import com.garmin.fit.FileIdMesg;

public final class g2 extends i3 {

	public g2(){
		super(new FileIdMesg());
	}
	/** setType(ACTIVITY) */
	public final void r(){
		((FileIdMesg)this.mesg).setType(File.ACTIVITY);
	}
}
