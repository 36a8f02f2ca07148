// Stand-in for the FIT SDK's ActivityMesg under its shrunk name c_2: hands on to com.garmin.fit.ActivityMesg.
package dispatch;

import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;

public final class c_2 extends i3 {

	public c_2(){
		super(new ActivityMesg());
	}
	c_2(ActivityMesg mesg){
		super(mesg);
	}
	/** setTimestamp */
	public final void e(l0_2 time){
		((ActivityMesg)this.mesg).setTimestamp(time.time);
	}
	/** getTimestamp */
	public final l0_2 d(){
		DateTime time = ((ActivityMesg)this.mesg).getTimestamp();
		return time == null? null: new l0_2(time);
	}
	/** setEvent(ACTIVITY) */
	public final void r(){
		((ActivityMesg)this.mesg).setEvent(Event.ACTIVITY);
	}
	/** setType(MANUAL) */
	public final void s(){
		((ActivityMesg)this.mesg).setType(Activity.MANUAL);
	}
	/** setEventType */
	public final void b(j1 type){
		((ActivityMesg)this.mesg).setEventType(type.type);
	}
}
