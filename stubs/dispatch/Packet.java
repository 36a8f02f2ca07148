// The files' shrunk name for the FIT SDK's com.garmin.fit.Mesg: opcode is its global message number (num).
package dispatch;

import com.garmin.fit.Mesg;

public class Packet extends Mesg {
	public final int opcode;

	public Packet(Mesg mesg) {
		super(mesg);
		opcode = mesg.getNum();
	}
}
