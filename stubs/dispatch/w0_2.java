// Stand-in for the FIT SDK's DeviceInfoMesgListener under its shrunk name w0_2: a listener that j3 hands com.garmin.fit messages on to.
package dispatch;

public interface w0_2 {
	/** onMesg(DeviceInfoMesg) */
	void f(v0_2 mesg);
}
