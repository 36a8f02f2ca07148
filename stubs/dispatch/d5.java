// Stand-in for the FIT SDK's SessionMesg under its shrunk name d5: hands on to com.garmin.fit.SessionMesg.
package dispatch;

import com.garmin.fit.Event;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionTrigger;
import com.garmin.fit.Sport;

public final class d5 extends i3 {

	public d5(){
		super(new SessionMesg());
	}
	/** setTimestamp */
	public final void e(l0_2 time){
		((SessionMesg)this.mesg).setTimestamp(time.time);
	}
	/** setEvent(SESSION) */
	public final void r(){
		((SessionMesg)this.mesg).setEvent(Event.SESSION);
	}
	/** setTrigger(ACTIVITY_END) */
	public final void s(){
		((SessionMesg)this.mesg).setTrigger(SessionTrigger.ACTIVITY_END);
	}
	/** setSport(CYCLING) */
	public final void t(){
		((SessionMesg)this.mesg).setSport(Sport.CYCLING);
	}
	/** setEventType */
	public final void b(j1 type){
		((SessionMesg)this.mesg).setEventType(type.type);
	}
}
