// The files' shrunk name for the FIT SDK's com.garmin.fit.DeviceInfoMesgListener (global message 23): bind is onMesg
// (a FIT listener fits as l::onMesg).
package dispatch;

public interface ExportClickListener {
	void bind(TrackHost mesg);
}
