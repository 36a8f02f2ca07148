// Stand-in for the FIT SDK's Mesg under its shrunk name i3: hands each call on to com.garmin.fit.Mesg.
package dispatch;

import com.garmin.fit.Mesg;

public class i3 {

	final Mesg mesg;

	i3(Mesg mesg){
		this.mesg = mesg;
	}
	/** setFieldValue */
	public final void p(int num, Object value){
		this.mesg.setFieldValue(num, value);
	}
	/** getFieldIntegerValue */
	public final Integer k(int num){
		return this.mesg.getFieldIntegerValue(num);
	}
	/** getFieldFloatValue */
	public final Float j(int num){
		return this.mesg.getFieldFloatValue(num);
	}
	/** getFieldShortValue */
	public final Short m(int num){
		return this.mesg.getFieldShortValue(num);
	}
	/** getFieldByteValue */
	public final Byte i(int num){
		return this.mesg.getFieldByteValue(num);
	}
	/** timestampToDateTime */
	public final l0_2 q(Long timestamp){
		return timestamp == null? null: new l0_2(this.mesg.timestampToDateTime(timestamp));
	}
	/** the raw timestamp field (253) */
	public final Long l(){
		return this.mesg.getFieldLongValue(253);
	}
}
