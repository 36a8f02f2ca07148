// The files' shrunk name for the FIT SDK's com.garmin.fit.ActivityMesgListener (global message 34): handle is onMesg
// (a FIT listener fits as l::onMesg).
package dispatch;

public interface DialogDismissListener {
	void handle(MenuItemClickListener mesg);
}
