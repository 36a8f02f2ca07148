// Stand-in for the FIT SDK's UserProfileMesgListener under its shrunk name c6: a listener that j3 hands com.garmin.fit messages on to.
package dispatch;

public interface c6 {
	/** onMesg(UserProfileMesg) */
	void c(b6 mesg);
}
