// Stand-in for the FIT SDK's EventMesg under its shrunk name h1: hands on to com.garmin.fit.EventMesg.
package dispatch;

import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;

public final class h1 extends i3 {

	public h1(){
		super(new EventMesg());
	}
	/** setTimestamp */
	public final void e(l0_2 time){
		((EventMesg)this.mesg).setTimestamp(time.time);
	}
	/** setEvent(TIMER) */
	public final void r(){
		((EventMesg)this.mesg).setEvent(Event.TIMER);
	}
	/** setEventType */
	public final void b(j1 type){
		((EventMesg)this.mesg).setEventType(type.type);
	}
}
