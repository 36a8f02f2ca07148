// Stand-in for the FIT SDK's UserProfileMesg under its shrunk name b6: hands on to com.garmin.fit.UserProfileMesg.
package dispatch;

import com.garmin.fit.Mesg;

public final class b6 extends i3 {

	b6(Mesg mesg){
		super(mesg);
	}
	/** getFieldStringValue */
	public final String n(int num){
		return this.mesg.getFieldStringValue(num);
	}
	/** getNumFields */
	public final int r(){
		return this.mesg.getNumFields();
	}
}
