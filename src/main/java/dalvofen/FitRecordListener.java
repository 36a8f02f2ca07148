/*
 * Turns decoded FIT messages into calls on its FitDecoder: each lap message calls onLap, each
 * session message calls onStop, and each record message with a nonzero latitude and longitude
 * becomes a Location passed to onPoint with heart rate and power. Before the first such point,
 * onSessionName receives that point's time formatted in the local time zone. The counters live on
 * the listener, so one instance serves exactly one decode run.
 */
package dalvofen;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.UserProfileMesgListener;

final class FitRecordListener implements 
	MesgListener, 
	ActivityMesgListener, 
	RecordMesgListener, 
	UserProfileMesgListener, 
	DeviceInfoMesgListener,
	LapMesgListener, 
	SessionMesgListener {

	final FitDecoder sink;
	/**
	 * pointCount is the index given to the next onPoint and also marks the first point; pauseCount
	 * counts session messages and lapCount counts lap messages.
	 */
	int pointCount, pauseCount, lapCount;

	@Override
	public final void onMesg(SessionMesg mesg){
		
		this.sink.onStop();
		this.pauseCount++;
	}
	
	@Override
	public final void onMesg(UserProfileMesg msg){
	
		msg.getFieldStringValue(0);
		
		if(msg.getNumFields() != 0){
			msg.getNumFields();
		}
		msg.getFieldShortValue(2);
		msg.getFieldFloatValue(4);
	}

	@Override
	public final void onMesg(ActivityMesg msg){

		if(msg.getTimestamp() != null){
			msg.getTimestamp().getTimestamp().longValue(); 
		}
		if(msg.getFieldFloatValue(0) != null){
			msg.getFieldFloatValue(0).intValue(); 
		}
		if(msg.getFieldIntegerValue(1) != null){
			msg.getFieldIntegerValue(1).intValue(); 
		}
	}

	@Override
	public final void onMesg(DeviceInfoMesg msg){
		
		msg.timestampToDateTime(msg.getFieldLongValue(253));
		if(msg.getFieldShortValue(11) != null){
			msg.getFieldShortValue(11).shortValue(); 
		}
	}

	@Override
	public final void onMesg(Mesg msg){
	}

	@Override
	public final void onMesg(RecordMesg msg){
	
		// FIT timestamps count seconds from 1989-12-31 00:00 UTC
		long utc = 631065600 +(msg.timestampToDateTime(msg.getFieldLongValue(253)) != null? msg.timestampToDateTime(msg.getFieldLongValue(253)).getTimestamp().longValue(): 0);
		// Missing coordinates stay 0, and the check below then drops the record.
		int lat = 0, lon = 0;
		if(msg.getFieldIntegerValue(0) != null){
			lat = msg.getFieldIntegerValue(0); 
		}
		if(msg.getFieldIntegerValue(1) != null){
			lon = msg.getFieldIntegerValue(1); 
		}
		// Altitude, heart rate, speed and power each default to 0 when the field is absent.
		float alt = msg.getFieldFloatValue(2) != null? msg.getFieldFloatValue(2).floatValue(): 0;
		if(msg.getFieldByteValue(13) != null){
			msg.getFieldByteValue(13).byteValue(); 
		}
		if(msg.getFieldFloatValue(5) != null){
			msg.getFieldFloatValue(5).floatValue(); 
		}
		float hr = msg.getFieldShortValue(3) != null? msg.getFieldShortValue(3).shortValue(): 0;
		if(msg.getFieldShortValue(4) != null){
			msg.getFieldShortValue(4).shortValue(); 
		}
		float spd = msg.getFieldFloatValue(6) != null? msg.getFieldFloatValue(6).floatValue(): 0;
		float pow = msg.getFieldIntegerValue(7) != null? msg.getFieldIntegerValue(7).intValue(): 0;
		if(msg.getFieldShortValue(31) != null){
			msg.getFieldShortValue(31).shortValue(); 
		}
		
		// Zero means "absent" here, so a point lying exactly on the equator or the prime meridian
		// is dropped as well.
		if(lat != 0 && lon != 0){
		
			Location loc = new Location("fit");
			// Location time is in milliseconds, while utc is in Unix seconds.
			loc.setTime(utc *1000);
			// semicircles to degrees
			loc.setLatitude(lat *180.0 /2147483648.0);
			// 2^31 semicircles make 180 degrees, so a raw value of 1073741824 becomes 90.0.
			loc.setLongitude(lon *180.0 /2147483648.0);
			loc.setAltitude(alt);
			loc.setSpeed(spd);
			
			if(pointCount == 0){
			
				// The name has minute precision in the shape yyyy-MM-dd-HH-mm, which is the shape
				// FitWriter.open reads back from character positions.
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
				fmt.setTimeZone(TimeZone.getDefault());
				
				String session_name = fmt.format(utc *1000);
				this.sink.onSessionName(session_name);
			}
			
			// The post-increment gives the first point index 0 and the next one 1.
			this.sink.onPoint(this.pointCount++, loc, (int)hr, (int)pow);
		}
	}
	
	FitRecordListener(FitDecoder fit_sink){
		this.sink = fit_sink;
	}
	
	@Override
	public final void onMesg(LapMesg mesg){
		// The counter is advanced before the callback runs, so onLap sees the new count.
		lapCount++;
		this.sink.onLap();
	}
	
}
