// Stand-in for the FIT SDK's RecordMesgListener under its shrunk name h2: a listener that j3 hands com.garmin.fit messages on to.
package dispatch;

public interface h2 {
	/** onMesg(RecordMesg) */
	void g(n4 mesg);
}
