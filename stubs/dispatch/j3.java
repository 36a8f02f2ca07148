// Stand-in for the FIT SDK's MesgBroadcaster under its shrunk name j3: hands on to com.garmin.fit.MesgBroadcaster,
// passing each decoded message to the listeners added under the shrunk names.
package dispatch;

import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MesgListener;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.UserProfileMesgListener;

import java.io.InputStream;

public final class j3 {

	final MesgBroadcaster broadcaster;

	public j3(p0_2 decode){
		this.broadcaster = new MesgBroadcaster(decode.decode);
	}
	public final void e(o3 listener){
		this.broadcaster.addListener((MesgListener)mesg -> listener.d(new i3(mesg)));
	}
	public final void i(i1 listener){
		this.broadcaster.addListener((ActivityMesgListener)mesg -> listener.e(new c_2(mesg)));
	}
	public final void c(h2 listener){
		this.broadcaster.addListener((RecordMesgListener)mesg -> listener.g(new n4(mesg)));
	}
	public final void g(c6 listener){
		this.broadcaster.addListener((UserProfileMesgListener)mesg -> listener.c(new b6(mesg)));
	}
	public final void f(w0_2 listener){
		this.broadcaster.addListener((DeviceInfoMesgListener)mesg -> listener.f(new v0_2(mesg)));
	}
	public final void h(o4 listener){
		this.broadcaster.addListener((LapMesgListener)mesg -> listener.a());
	}
	public final void b(b3 listener){
		this.broadcaster.addListener((SessionMesgListener)mesg -> listener.b());
	}
	/** run: decodes the stream and broadcasts its messages */
	public final void j(InputStream in){
		this.broadcaster.run(in);
	}
}
