// Stand-in for the FIT SDK's MesgListener under its shrunk name o3: a listener that j3 hands com.garmin.fit messages on to.
package dispatch;

public interface o3 {
	/** onMesg: every message */
	void d(i3 mesg);
}
