// Stand-in for the FIT SDK's DateTime under its shrunk name l0_2: hands on to com.garmin.fit.DateTime.
package dispatch;

import com.garmin.fit.DateTime;

public final class l0_2 {

	final DateTime time;

	l0_2(DateTime time){
		this.time = time;
	}
	/** FIT seconds since 1989-12-31 00:00 UTC */
	public l0_2(long timestamp){
		this(new DateTime(timestamp));
	}
	/** getTimestamp */
	public final Long b(){
		return this.time.getTimestamp();
	}
}
