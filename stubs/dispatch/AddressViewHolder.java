// The files' shrunk name for the FIT SDK's com.garmin.fit.FieldDescriptionMesgListener (global message 206): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface AddressViewHolder {
	void handle();
}
