// The files' shrunk name for the FIT SDK's com.garmin.fit.Decode: hasNext is bytesAvailable,
// readPacket is read(in, listener), reset is nextFile.
package dispatch;

import com.garmin.fit.Decode;
import java.io.IOException;
import java.io.InputStream;

public class PacketReader extends Decode {
	public boolean hasNext(InputStream in) throws IOException {
		return bytesAvailable(in);
	}

	public boolean readPacket(InputStream in, PacketListener listener) {
		return read(in, listener);
	}

	public void reset() {
		nextFile();
	}
}
