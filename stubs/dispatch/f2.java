// Stand-in for the FIT SDK's FileEncoder under its shrunk name f2: hands on to com.garmin.fit.FileEncoder.
package dispatch;

import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;

import java.io.File;

public final class f2 {

	final FileEncoder encoder;

	public f2(File file) throws j2 {
		try {
			this.encoder = new FileEncoder(file);
		}catch(FitRuntimeException eek){
			throw new j2(eek);
		}
	}
	/** write(Mesg) */
	public final void c(i3 mesg){
		this.encoder.write(mesg.mesg);
	}
	/** close */
	public final void b(){
		this.encoder.close();
	}
}
