// The files' shrunk name for the FIT SDK's com.garmin.fit.CoursePointMesgListener (global message 32): PacketDispatcher
// calls handle() for each such message, without the message.
package dispatch;

public interface ChoiceListener {
	void handle();
}
