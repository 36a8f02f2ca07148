// The files' shrunk name for the FIT SDK's com.garmin.fit.UserProfileMesgListener (global message 3): handle is onMesg
// (a FIT listener fits as l::onMesg).
package dispatch;

public interface Packet3Listener {
	void handle(Packet3 mesg);
}
