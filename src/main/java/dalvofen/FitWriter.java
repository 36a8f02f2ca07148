package dalvofen;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import dispatch.a3;
import dispatch.c_2;
import dispatch.d2;
import dispatch.d5;
import dispatch.f2;
import dispatch.g2;
import dispatch.h1;
import dispatch.i3;
import dispatch.j1;
import dispatch.j2;
import dispatch.l0_2;
import dispatch.n4;

public final class FitWriter {

	f2 encoder;
	int lapNumber, startLapNumber, summaryNumber;
	long totalElapsed;
	LapStats lap, session;
	
	// degrees to semicircles
	static int toSemicircles(double degree){
		return (int)(degree * 2147483648.0 / 180);
	}
	public FitWriter(File file){
		try {
			this.encoder = new f2(file);
		}catch(j2 eek){
			this.encoder = null;
		}
		this.lapNumber = 0;
		this.summaryNumber = 0;
	}
	/**
	 * ms is in milliseconds and is truncated to whole seconds, so 1999 ms counts as 1 s.
	 */
	public final void addPause(long ms){
	
		long dt = ms / 1000;
	
		LapStats last_sample = this.lap;
		h1 rec = new h1();
		rec.e(new l0_2(last_sample.endTime));
		rec.r();
		rec.b(j1.STOP_ALL);
		rec.p(4, new Short((short)0));
		this.encoder.c(rec);
		
		LapStats nextSample = this.lap;
		h1 rec_start = new h1();
		rec_start.e(new l0_2(nextSample.endTime + dt));			
		rec_start.r();
		rec_start.b(j1.START);
		rec_start.p(4, new Short((short)0));
		this.encoder.c(rec_start);
		
		// The pause is added to both the lap and the session, so moving time drops from the next
		// update on.
		this.lap.pausedTime += dt;
		this.session.pausedTime += dt;
	}
	/**
	 * Writes the current lap summary and then starts a fresh lap; open must have run first, or lap
	 * is null.
	 */
	public final void endLap(){
		
		LapStats prev_lap = this.lap;
		a3 rec_lap = new a3();
		Integer zero = 0;
		rec_lap.p(254, zero);
		rec_lap.p(2, new l0_2(prev_lap.startTime).b());
		rec_lap.e(new l0_2(prev_lap.endTime));
		rec_lap.p(3, toSemicircles(prev_lap.firstLon));
		rec_lap.p(4, toSemicircles(prev_lap.firstLat));
		rec_lap.p(5, toSemicircles(prev_lap.lastLon));
		rec_lap.p(6, toSemicircles(prev_lap.lastLat));
		rec_lap.p(8, (float)prev_lap.movingTime);
		rec_lap.p(7, (float)prev_lap.elapsedTime);
		rec_lap.p(9, prev_lap.lastSpeed);
		rec_lap.p(13, prev_lap.pace);
		rec_lap.p(14, prev_lap.maxAlt);
		rec_lap.p(15, (short)prev_lap.avgPower);
		rec_lap.p(16, (short)prev_lap.maxPower);
		rec_lap.p(17, (short)prev_lap.avgCadence);
		rec_lap.p(18, (short)prev_lap.maxCadence);
		rec_lap.p(19, (int)prev_lap.avgHeartRate);
		rec_lap.p(20, (int)prev_lap.maxHeartRate);
		rec_lap.p(21, prev_lap.sport);
		rec_lap.p(22, zero);
		rec_lap.p(11, zero);
		
		rec_lap.r();
		rec_lap.b(j1.STOP);
		rec_lap.s();
		rec_lap.t();
		this.encoder.c(rec_lap);
	
		this.lap = new LapStats(this);
		this.lapNumber++;
	}
	public final void addRecord(long millis, double lat, double lon, float alt, float spd, float dist, int sport, int resp, int pow, int cad, int temp){
	
		// Turns Unix milliseconds into FIT seconds, e.g. 631065601000 ms becomes 1.
		long utc = (millis - (long)631065600 *1000) / 1000;
		// The first sample and any sample earlier than the start are clamped to the session start,
		// so elapsed time never goes negative.
		if(this.session.sampleCount == 0){
			utc = this.session.startTime;
		}else if(utc < this.session.startTime){
			utc = this.session.startTime;
		}
		
		// The dist argument lands in the alt slot of update, so maxAlt is the largest distance
		// seen.
		this.lap.update(utc, lat, lon, spd, dist, sport, resp, pow, cad);
		this.session.update(utc, lat, lon, spd, dist, sport, resp, pow, cad);
		
		long timestamp = utc;
		i3 rec = new n4();
		rec.p(253, (new l0_2(timestamp)).b());
		rec.p(0x00000001, toSemicircles(lat));
		rec.p(0x00000000, toSemicircles(lon));
		rec.p(0x00000002, alt);
		rec.p(0x00000005, spd);
		rec.p(0x00000006, dist);
		rec.p(0x00000003, (short)resp);
		rec.p(0x00000007, pow);
		rec.p(0x00000004, (short)cad);
		rec.p(0x0000000d, (byte)temp);
		
		this.encoder.c(rec);
	}
	/**
	 * Must be called before addRecord, addPause or endLap, because they use the lap and session
	 * objects created here.
	 */
	public final void open(String session_name){
		
		long millis = (new Date()).getTime();
		this.session = new LapStats(this);
		this.lap = new LapStats(this);
		this.startLapNumber = this.lapNumber;
		
		// Expects a "yyyy-MM-dd-HH-mm" name like the one FitRecordListener builds; the substrings
		// read the date, hour and minute from it.
		if(session_name.startsWith("20") && session_name.length() >= 0x10){
			
			String seg = session_name.substring(0, 10);
			String hrs = session_name.substring(11, 13);
			String min = session_name.substring(14, 16);
			
			session_name = seg +"T" +hrs +":" +min +"Z";
		
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
			// Despite the literal 'Z', the name is read in the local zone, which matches how the
			// name was formatted.
			fmt.setTimeZone(TimeZone.getDefault());
			
			Date date = fmt.parse(session_name, new ParsePosition(0));
			if(date != null){
				this.session.startTime = (date.getTime() - (long)631065600 *1000) / 1000;
			}
		}else{
			this.session.startTime = ((new Date()).getTime() - (long)631065600 *1000) / 1000;
		}
		
		long timestamp = (millis - (long)631065600 *1000) / 1000;
		g2 fid = new g2();
		fid.r();
		fid.p(1, Integer.valueOf((int)1));
		fid.p(2, Integer.valueOf((int)0x072C));
		fid.p(3, Long.valueOf((long)12345));
		fid.p(4, (new l0_2(timestamp)).b());
		encoder.c(fid);
		
		i3 dev = new d2();
		dev.p(0, (int)0x000005A0);
		dev.p(1, Short.valueOf((short)0xFF));
		this.encoder.c(dev);
	}
	/**
	 * Writes the activity record and then finishes the encoder; no records should follow.
	 */
	public final void close(){
		
		long millis = (new Date()).getTime();
		long time = (millis - (long)631065600 *1000) / 1000;
		c_2 activity = new c_2();
		activity.e(new l0_2(time));
		activity.p(0x00000001, this.summaryNumber);
		activity.p(0x00000000, (float)this.totalElapsed);
		activity.s();
		activity.r();
		activity.b(j1.STOP);
		this.encoder.c(activity);
		this.encoder.b();
	}
	public final void endSession(){
		
		// The open lap is closed first, so the session is always written after its last lap.
		this.endLap();
		// Only moving time is summed, so paused time is left out of the activity total.
		this.totalElapsed += this.session.movingTime;
		LapStats prev_sample = this.session;
		d5 rec_ses = new d5();
		Integer zero = 0;
		rec_ses.p(254, zero);
		rec_ses.p(2, new l0_2(prev_sample.startTime).b());
		rec_ses.e(new l0_2(prev_sample.endTime));
		rec_ses.p(3, toSemicircles(prev_sample.firstLon));
		rec_ses.p(4, toSemicircles(prev_sample.firstLat));
		rec_ses.p(8, (float)prev_sample.movingTime);
		rec_ses.p(7, (float)prev_sample.elapsedTime);
		rec_ses.p(9, prev_sample.lastSpeed);
		rec_ses.p(14, prev_sample.pace);
		rec_ses.p(15, prev_sample.maxAlt);
		rec_ses.p(16, (short)prev_sample.avgPower);
		rec_ses.p(17, (short)prev_sample.maxPower);
		rec_ses.p(18, (short)prev_sample.avgCadence);
		rec_ses.p(19, (short)prev_sample.maxCadence);
		rec_ses.p(20, (int)prev_sample.avgHeartRate);
		rec_ses.p(21, (int)prev_sample.maxHeartRate);
		rec_ses.p(22, prev_sample.sport);
		rec_ses.p(23, zero);
		rec_ses.p(11, zero);
		rec_ses.p(26, prev_sample.owner.lapNumber);
		rec_ses.p(25, prev_sample.owner.startLapNumber);
		rec_ses.p(10, 5000L);
		
		rec_ses.s();
		rec_ses.t();
		rec_ses.r();
		rec_ses.b(j1.STOP);
		this.encoder.c(rec_ses);
	
		this.summaryNumber++;
	}
}
