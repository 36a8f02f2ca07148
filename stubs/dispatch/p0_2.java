// Stand-in for the FIT SDK's Decode under its shrunk name p0_2: hands on to com.garmin.fit.Decode.
package dispatch;

import com.garmin.fit.Decode;

public final class p0_2 {

	final Decode decode = new Decode();
}
