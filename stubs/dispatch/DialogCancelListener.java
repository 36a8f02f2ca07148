// The files' shrunk name for the FIT SDK's com.garmin.fit.DiveGasMesgListener (global message 259): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface DialogCancelListener {
	void handle();
}
