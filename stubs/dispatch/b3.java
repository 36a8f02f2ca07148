// Stand-in for the FIT SDK's SessionMesgListener under its shrunk name b3: a listener that j3 hands com.garmin.fit messages on to.
package dispatch;

public interface b3 {
	/** a session message has been read: the activity stopped */
	void b();
}
