// Stand-in for the FIT SDK's LapMesgListener under its shrunk name o4: a listener that j3 hands com.garmin.fit messages on to.
package dispatch;

public interface o4 {
	/** a lap message has been read */
	void a();
}
