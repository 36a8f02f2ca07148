// The files' shrunk name for the FIT SDK's com.garmin.fit.MesgDefinition.
package dispatch;

import com.garmin.fit.MesgDefinition;

public class Message extends MesgDefinition {
}
