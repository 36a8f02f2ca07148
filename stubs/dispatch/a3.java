// Stand-in for the FIT SDK's LapMesg under its shrunk name a3: hands on to com.garmin.fit.LapMesg.
package dispatch;

import com.garmin.fit.Event;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapTrigger;
import com.garmin.fit.Sport;

public final class a3 extends i3 {

	public a3(){
		super(new LapMesg());
	}
	/** setTimestamp */
	public final void e(l0_2 time){
		((LapMesg)this.mesg).setTimestamp(time.time);
	}
	/** setEvent(LAP) */
	public final void r(){
		((LapMesg)this.mesg).setEvent(Event.LAP);
	}
	/** setLapTrigger(MANUAL) */
	public final void s(){
		((LapMesg)this.mesg).setLapTrigger(LapTrigger.MANUAL);
	}
	/** setSport(CYCLING) */
	public final void t(){
		((LapMesg)this.mesg).setSport(Sport.CYCLING);
	}
	/** setEventType */
	public final void b(j1 type){
		((LapMesg)this.mesg).setEventType(type.type);
	}
}
