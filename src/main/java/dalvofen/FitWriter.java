/*
 * Writes an activity as a FIT file in a fixed call order. open writes the file-id and creator
 * messages and creates the session and lap LapStats; addRecord writes one record and folds it into
 * both stats; addPause writes a timer stop/start pair and counts the gap as paused time; endLap
 * writes the lap summary and starts a fresh lap; endSession ends the current lap and writes the
 * session summary; close writes the activity message and closes the encoder. The lap and session
 * fields are null until open, so open must come first and close last. Times are FIT seconds,
 * computed as (Unix ms − 631065600000) / 1000.
 */
package dalvofen;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileCreatorMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapTrigger;
import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionTrigger;
import com.garmin.fit.Sport;

public final class FitWriter {

	/**
	 * Set to null when the FileEncoder constructor throws FitRuntimeException.
	 */
	FileEncoder encoder;
	/**
	 * lapNumber counts laps ended in this file, startLapNumber holds its value at the last open,
	 * and summaryNumber counts the session summaries written.
	 */
	int lapNumber, startLapNumber, summaryNumber;
	/**
	 * Sum of the moving seconds of every session ended so far; it is written by close.
	 */
	long totalElapsed;
	LapStats lap, session;
	
	// degrees to semicircles
	static int toSemicircles(double degree){
		// Truncates toward zero: 90.0 degrees gives 1073741824, while 180.0 saturates to
		// Integer.MAX_VALUE under Java's double-to-int narrowing.
		return (int)(degree * 2147483648.0 / 180);
	}
	public FitWriter(File file){
		try {
			this.encoder = new FileEncoder(file);
		}catch(FitRuntimeException eek){
			this.encoder = null;
		}
		this.lapNumber = 0;
		this.summaryNumber = 0;
	}
	public final void addPause(long ms){
	
		// Whole seconds, truncated, so 1500 ms gives a 1 s pause.
		long dt = ms / 1000;
	
		LapStats last_sample = this.lap;
		EventMesg rec = new EventMesg();
		// The stop event is stamped at the current lap's last sample time.
		rec.setTimestamp(new DateTime(last_sample.endTime));
		rec.setEvent(Event.TIMER);
		rec.setEventType(EventType.STOP_ALL);
		rec.setFieldValue(4, new Short((short)0));
		this.encoder.write(rec);
		
		LapStats nextSample = this.lap;
		EventMesg rec_start = new EventMesg();
		// The restart is stamped dt seconds later; with endTime 1000 and ms 30000 it lands at
		// 1030.
		rec_start.setTimestamp(new DateTime(nextSample.endTime + dt));			
		rec_start.setEvent(Event.TIMER);
		rec_start.setEventType(EventType.START);
		rec_start.setFieldValue(4, new Short((short)0));
		this.encoder.write(rec_start);
		
		// Later update calls subtract pausedTime from elapsed time to get moving time, in both the
		// lap and the session.
		this.lap.pausedTime += dt;
		this.session.pausedTime += dt;
	}
	public final void endLap(){
		
		// Summarises the lap that is ending; its positions go out as semicircles and its times as
		// FIT seconds.
		LapStats prev_lap = this.lap;
		LapMesg rec_lap = new LapMesg();
		Integer zero = 0;
		rec_lap.setFieldValue(254, zero);
		rec_lap.setFieldValue(2, new DateTime(prev_lap.startTime).getTimestamp());
		rec_lap.setTimestamp(new DateTime(prev_lap.endTime));
		rec_lap.setFieldValue(3, toSemicircles(prev_lap.firstLon));
		rec_lap.setFieldValue(4, toSemicircles(prev_lap.firstLat));
		rec_lap.setFieldValue(5, toSemicircles(prev_lap.lastLon));
		rec_lap.setFieldValue(6, toSemicircles(prev_lap.lastLat));
		rec_lap.setFieldValue(8, (float)prev_lap.movingTime);
		rec_lap.setFieldValue(7, (float)prev_lap.elapsedTime);
		rec_lap.setFieldValue(9, prev_lap.lastSpeed);
		rec_lap.setFieldValue(13, prev_lap.pace);
		rec_lap.setFieldValue(14, prev_lap.maxAlt);
		rec_lap.setFieldValue(15, (short)prev_lap.avgPower);
		rec_lap.setFieldValue(16, (short)prev_lap.maxPower);
		rec_lap.setFieldValue(17, (short)prev_lap.avgCadence);
		rec_lap.setFieldValue(18, (short)prev_lap.maxCadence);
		rec_lap.setFieldValue(19, (int)prev_lap.avgHeartRate);
		rec_lap.setFieldValue(20, (int)prev_lap.maxHeartRate);
		rec_lap.setFieldValue(21, prev_lap.sport);
		rec_lap.setFieldValue(22, zero);
		rec_lap.setFieldValue(11, zero);
		
		rec_lap.setEvent(Event.LAP);
		rec_lap.setEventType(EventType.STOP);
		rec_lap.setLapTrigger(LapTrigger.MANUAL);
		rec_lap.setSport(Sport.CYCLING);
		this.encoder.write(rec_lap);
	
		// A fresh LapStats makes the next sample set the next lap's start time and first position.
		this.lap = new LapStats(this);
		this.lapNumber++;
	}
	public final void addRecord(long millis, double lat, double lon, float alt, float spd, float dist, int sport, int resp, int pow, int cad, int temp){
	
		// Converts Unix ms to FIT seconds, so 631065605000 ms gives 5.
		long utc = (millis - (long)631065600 *1000) / 1000;
		// The first sample of a session is pinned to the start time taken from the session name,
		// and any later sample dated before it is clamped to it, so elapsed time never goes
		// negative.
		if(this.session.sampleCount == 0){
			utc = this.session.startTime;
		}else if(utc < this.session.startTime){
			utc = this.session.startTime;
		}
		
		// Both stats are updated before the record is written, so the next lap or session summary
		// includes this sample.
		this.lap.update(utc, lat, lon, spd, dist, sport, resp, pow, cad);
		this.session.update(utc, lat, lon, spd, dist, sport, resp, pow, cad);
		
		long timestamp = utc;
		Mesg rec = new RecordMesg();
		rec.setFieldValue(253, (new DateTime(timestamp)).getTimestamp());
		rec.setFieldValue(0x00000001, toSemicircles(lat));
		rec.setFieldValue(0x00000000, toSemicircles(lon));
		rec.setFieldValue(0x00000002, alt);
		rec.setFieldValue(0x00000005, spd);
		rec.setFieldValue(0x00000006, dist);
		rec.setFieldValue(0x00000003, (short)resp);
		rec.setFieldValue(0x00000007, pow);
		rec.setFieldValue(0x00000004, (short)cad);
		rec.setFieldValue(0x0000000d, (byte)temp);
		
		this.encoder.write(rec);
	}
	public final void open(String session_name){
		
		// The current time stamps the file-id message; the session start can come from the name
		// instead.
		long millis = (new Date()).getTime();
		this.session = new LapStats(this);
		this.lap = new LapStats(this);
		// Saved so the session summary can report which laps it spans.
		this.startLapNumber = this.lapNumber;
		
		// Matches names of at least 16 characters that begin with "20", as produced by
		// FitRecordListener: the date is taken from characters 0–10, the hour from 11–13 and the
		// minute from 14–16, then rebuilt as yyyy-MM-ddTHH:mmZ.
		if(session_name.startsWith("20") && session_name.length() >= 0x10){
			
			String seg = session_name.substring(0, 10);
			String hrs = session_name.substring(11, 13);
			String min = session_name.substring(14, 16);
			
			session_name = seg +"T" +hrs +":" +min +"Z";
		
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
			// The Z is only literal text in the pattern, so the time is read in the default zone,
			// the same zone FitRecordListener used to format it.
			fmt.setTimeZone(TimeZone.getDefault());
			
			Date date = fmt.parse(session_name, new ParsePosition(0));
			// If parsing fails, startTime keeps its initial value of 0.
			if(date != null){
				this.session.startTime = (date.getTime() - (long)631065600 *1000) / 1000;
			}
		}else{
			// Any other name starts the session at the current time.
			this.session.startTime = ((new Date()).getTime() - (long)631065600 *1000) / 1000;
		}
		
		long timestamp = (millis - (long)631065600 *1000) / 1000;
		FileIdMesg fid = new FileIdMesg();
		// The file is typed as an activity and stamped with the time of open.
		fid.setType(com.garmin.fit.File.ACTIVITY);
		fid.setFieldValue(1, Integer.valueOf(1));
		fid.setFieldValue(2, Integer.valueOf(0x072C));
		fid.setFieldValue(3, Long.valueOf((long)12345));
		fid.setFieldValue(4, (new DateTime(timestamp)).getTimestamp());
		encoder.write(fid);
		
		Mesg dev = new FileCreatorMesg();
		dev.setFieldValue(0, 0x000005A0);
		dev.setFieldValue(1, Short.valueOf((short)0xFF));
		this.encoder.write(dev);
	}
	public final void close(){
		
		long millis = (new Date()).getTime();
		// The activity message carries the closing time, the number of sessions written and the
		// total moving seconds; the encoder is closed afterwards, so nothing can be written after
		// this call.
		long time = (millis - (long)631065600 *1000) / 1000;
		ActivityMesg activity = new ActivityMesg();
		activity.setTimestamp(new DateTime(time));
		activity.setFieldValue(0x00000001, this.summaryNumber);
		activity.setFieldValue(0x00000000, (float)this.totalElapsed);
		activity.setType(Activity.MANUAL);
		activity.setEvent(Event.ACTIVITY);
		activity.setEventType(EventType.STOP);
		this.encoder.write(activity);
		this.encoder.close();
	}
	public final void endSession(){
		
		// Ending the lap first writes its summary ahead of the session summary and leaves a new,
		// empty lap.
		this.endLap();
		// Counts moving time only, so pauses recorded with addPause are excluded.
		this.totalElapsed += this.session.movingTime;
		LapStats prev_sample = this.session;
		SessionMesg rec_ses = new SessionMesg();
		Integer zero = 0;
		rec_ses.setFieldValue(254, zero);
		rec_ses.setFieldValue(2, new DateTime(prev_sample.startTime).getTimestamp());
		rec_ses.setTimestamp(new DateTime(prev_sample.endTime));
		rec_ses.setFieldValue(3, toSemicircles(prev_sample.firstLon));
		rec_ses.setFieldValue(4, toSemicircles(prev_sample.firstLat));
		rec_ses.setFieldValue(8, (float)prev_sample.movingTime);
		rec_ses.setFieldValue(7, (float)prev_sample.elapsedTime);
		rec_ses.setFieldValue(9, prev_sample.lastSpeed);
		rec_ses.setFieldValue(14, prev_sample.pace);
		rec_ses.setFieldValue(15, prev_sample.maxAlt);
		rec_ses.setFieldValue(16, (short)prev_sample.avgPower);
		rec_ses.setFieldValue(17, (short)prev_sample.maxPower);
		rec_ses.setFieldValue(18, (short)prev_sample.avgCadence);
		rec_ses.setFieldValue(19, (short)prev_sample.maxCadence);
		rec_ses.setFieldValue(20, (int)prev_sample.avgHeartRate);
		rec_ses.setFieldValue(21, (int)prev_sample.maxHeartRate);
		rec_ses.setFieldValue(22, prev_sample.sport);
		rec_ses.setFieldValue(23, zero);
		rec_ses.setFieldValue(11, zero);
		// lapNumber has already been advanced by endLap above, so the two values bound the laps
		// written since open.
		rec_ses.setFieldValue(26, prev_sample.owner.lapNumber);
		rec_ses.setFieldValue(25, prev_sample.owner.startLapNumber);
		rec_ses.setFieldValue(10, 5000L);
		
		rec_ses.setTrigger(SessionTrigger.ACTIVITY_END);
		rec_ses.setSport(Sport.CYCLING);
		rec_ses.setEvent(Event.SESSION);
		rec_ses.setEventType(EventType.STOP);
		this.encoder.write(rec_ses);
	
		// Advanced after the write, so close reports the number of sessions actually ended.
		this.summaryNumber++;
	}
}
