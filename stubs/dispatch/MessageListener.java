// The files' shrunk name for the FIT SDK's com.garmin.fit.MesgDefinitionListener: onMessage is
// onMesgDefinition.
package dispatch;

public interface MessageListener {
	void onMessage(Message message);
}
