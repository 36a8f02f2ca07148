// The files' shrunk name for the FIT SDK's com.garmin.fit.AntTxMesgListener (global message 81): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface Packet81Listener {
	void handle();
}
