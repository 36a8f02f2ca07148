package dalvofen;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import dispatch.b3;
import dispatch.b6;
import dispatch.c6;
import dispatch.c_2;
import dispatch.d_2;
import dispatch.e5;
import dispatch.h2;
import dispatch.i1;
import dispatch.i3;
import dispatch.n4;
import dispatch.o3;
import dispatch.o4;
import dispatch.v0_2;
import dispatch.w0_2;

final class FitRecordListener implements 
	o3, 
	i1, 
	h2, 
	c6, 
	w0_2,
	o4, 
	b3, e5, d_2 {

	final FitDecoder sink;
	int pointCount, pauseCount, lapCount;

	@Override
	public final void b(){
		
		// The stop callback runs before the pause counter is raised.
		this.sink.onStop();
		this.pauseCount++;
	}
	
	@Override
	public final void c(b6 writer){
	
		writer.n(0);
		
		if(writer.r() != 0){
			writer.r();
		}
		writer.m(2);
		writer.j(4);
	}

	@Override
	public final void e(c_2 msg){

		if(msg.d() != null){
			msg.d().b().longValue(); 
		}
		if(msg.j(0) != null){
			msg.j(0).intValue(); 
		}
		if(msg.k(1) != null){
			msg.k(1).intValue(); 
		}
	}

	@Override
	public final void f(v0_2 ctx){
		
		ctx.q(ctx.l());
		if(ctx.m(11) != null){
			ctx.m(11).shortValue(); 
		}
	}

	@Override
	public final void d(i3 msg){
	}

	@Override
	public final void g(n4 msg){
	
		// FIT timestamps count seconds from 1989-12-31 00:00 UTC
		long utc = 631065600 +(msg.q(msg.l()) != null? msg.q(msg.l()).b().longValue(): 0);
		int lat = 0, lon = 0;
		if(msg.k(0) != null){
			lat = msg.k(0); 
		}
		if(msg.k(1) != null){
			lon = msg.k(1); 
		}
		float alt = msg.j(2) != null? msg.j(2).floatValue(): 0;
		if(msg.i(13) != null){
			msg.i(13).byteValue(); 
		}
		if(msg.j(5) != null){
			msg.j(5).floatValue(); 
		}
		float pow = msg.m(3) != null? msg.m(3).shortValue(): 0;
		if(msg.m(4) != null){
			msg.m(4).shortValue(); 
		}
		float spd = msg.j(6) != null? msg.j(6).floatValue(): 0;
		float cad = msg.k(7) != null? msg.k(7).intValue(): 0;
		if(msg.m(31) != null){
			msg.m(31).shortValue(); 
		}
		
		// A zero latitude or longitude is taken as no fix, so points on the equator or prime
		// meridian are dropped as well.
		if(lat != 0 && lon != 0){
		
			Location loc = new Location("fit");
			loc.setTime(utc *1000);
			// semicircles to degrees
			loc.setLatitude(lat *180.0 /2147483648.0);
			loc.setLongitude(lon *180.0 /2147483648.0);
			loc.setAltitude(alt);
			loc.setSpeed(spd);
			
			// Only the first accepted point names the session, using the local time zone.
			if(pointCount == 0){
			
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
				fmt.setTimeZone(TimeZone.getDefault());
				
				String session_name = fmt.format(utc *1000);
				this.sink.onSessionName(session_name);
			}
			
			// The index only counts points that had a fix, so it stays dense even when records are
			// skipped.
			this.sink.onPoint(this.pointCount++, loc, (int)pow, (int)cad);
		}
	}
	
	FitRecordListener(FitDecoder fit_sink){
		this.sink = fit_sink;
	}
	
	@Override
	public final void a(){
		lapCount++;
		this.sink.onLap();
	}
	
}
