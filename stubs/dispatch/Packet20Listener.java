// The files' shrunk name for the FIT SDK's com.garmin.fit.RecordMesgListener (global message 20): handle is onMesg
// (a FIT listener fits as l::onMesg).
package dispatch;

public interface Packet20Listener {
	void handle(Packet20 mesg);
}
