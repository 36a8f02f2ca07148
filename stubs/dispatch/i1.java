// Stand-in for the FIT SDK's ActivityMesgListener under its shrunk name i1: a listener that j3 hands com.garmin.fit messages on to.
package dispatch;

public interface i1 {
	/** onMesg(ActivityMesg) */
	void e(c_2 mesg);
}
