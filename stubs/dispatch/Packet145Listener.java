// The files' shrunk name for the FIT SDK's com.garmin.fit.MemoGlobMesgListener (global message 145): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet145Listener {
	/**
	 * Takes no message, unlike the FIT SDK's onMesg.
	 */
	void handle();
}
