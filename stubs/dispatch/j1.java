// Stand-in for the FIT SDK's EventType under its shrunk name j1: the three values used, each naming com.garmin.fit.EventType.
package dispatch;

import com.garmin.fit.EventType;

public enum j1 {
	START(EventType.START), STOP(EventType.STOP), STOP_ALL(EventType.STOP_ALL);

	final EventType type;

	j1(EventType type){
		this.type = type;
	}
}
