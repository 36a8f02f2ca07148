// The files' shrunk name for the FIT SDK's com.garmin.fit.BufferedRecordMesgBroadcaster: accept is onMesg.
package dispatch;

import com.garmin.fit.BufferedRecordMesgBroadcaster;
import com.garmin.fit.RecordMesg;

public class BookmarkDownloadTask extends BufferedRecordMesgBroadcaster {
	public void accept(RecordMesg mesg) {
		onMesg(mesg);
	}
}
