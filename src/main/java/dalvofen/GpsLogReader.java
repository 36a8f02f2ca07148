/*
 * Reads a text track log in two passes over the file. The first pass takes the track name and gps
 * setting from the first two lines, counts the data lines, and stores up to 256 "#calibration"
 * markers together with the data-line count at which each appears. The second pass replays the
 * lines: "#lap", "#stop N" and "#start N" become callbacks, and every other non-empty line is
 * parsed into a Location and handed to onPoint, with its barometric altitude shifted by the
 * calibration data. Callbacks run in the order onOpen, onHeader, then points and markers in file
 * order, and finally onEnd.
 */
package dalvofen;

import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public abstract class GpsLogReader   {

	File file;
	
	/**
	 * track_name is the first line of the file and gps_line is the second.
	 */
	String track_name = "", gps_line = "";
	/**
	 * Parallel arrays, each with room for 256 markers: calibration_times holds the data-line count
	 * at a marker and calibration_values holds its offset.
	 */
	int[] calibration_times = new int[256];
	float[] calibration_values = new float[256];
	/**
	 * samples counts the points passed to onPoint and serves as the position used for calibration;
	 * gpsCallback is 1 unless gps_line is exactly "gps:disabled".
	 */
	int point_count = 0, calibration_count = 0, samples = 0, gpsCallback = 0;

	public GpsLogReader(File f){
		
		this.file = f;
	}
	public void onOpen(){}
	public void onStart(long offset){}
	public void onStop(long offset){}
	public void onLap(){}
	public void onHeader(int point_count, int gpsLen, String pName){}
	public void onEnd(){}
	public abstract void onPoint(int sampleCount, Location location, double gpsAltitude, double srtmAltitude, double baroAltitude, float distance, float speed, float pressure, int heartRate, int power, float cadence, float temperature);
	public void log(String s){}
	/**
	 * A line needs at least twelve space-separated fields up to the heart rate, or it is skipped
	 * silently; the last three may end the line.
	 */
	final void parseLine(String line){
		
		// Field order: timestamp, longitude, latitude, altitude, accuracy, gps altitude, srtm
		// altitude, baro altitude, distance, speed, pressure, heart rate, power, cadence,
		// temperature.
		int i1 = 0, heartRate = 0, power = 0, index = 0;
		double lat = 0, lon = 0, baroAltitude = 0, altitude = 0;
		double gpsAltitude = 0, srtmAltitude = 0;
		long timestamp = 0;
		float cadence = 0, temperature = 0, distance = 0, accuracy = 0, speed = 0, pressure = 0;
		
		try {
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			// Passed to Location.setTime, so it is in milliseconds.
			timestamp = Long.parseLong(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			// Longitude comes before latitude in a log line.
			lon = Double.parseDouble(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			lat = Double.parseDouble(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			altitude = Double.parseDouble(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			accuracy = Float.parseFloat(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			gpsAltitude = Double.parseDouble(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			srtmAltitude = Double.parseDouble(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			baroAltitude = Double.parseDouble(line.substring(index, i1));
			index = i1 + 1;
			// find the calibration segment this sample falls into and spread its offset linearly
			for(i1 = 0; this.calibration_count > 0 && i1 < this.calibration_count; ++i1){
			
				if(this.samples >= this.calibration_times[i1]){
				}else {
					break;
				}
			}
			// Example: with times {100, 300} and values {5, 8}, sample 50 stops at segment 0
			// (start 0, dt 100) and gains 50 × 0.05 = 2.5; sample 200 stops at segment 1 (start
			// 100, dt 200) and gains 100 × 0.04 = 4.0; a sample at 300 or later runs past every
			// marker and is not shifted.
			if(i1 < this.calibration_count){
				
				int start = i1 > 0? this.calibration_times[i1 - 1]: 0;
				int dt = this.calibration_times[i1] - start;
				float dp = (this.calibration_values[i1] / dt);
				baroAltitude += dp * (this.samples - start);
			}
			// The check runs after the calibration shift, so only an unshifted -9999 is replaced
			// with the GPS altitude.
			if(baroAltitude == (double)-9999){
				baroAltitude = altitude;
			}
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			distance = Float.parseFloat(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			speed = Float.parseFloat(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			pressure = Float.parseFloat(line.substring(index, i1));
			index = i1 + 1;
			
			i1 = line.indexOf(" ", index);
			if(i1 == -1){
				return;
			}
			heartRate = Integer.parseInt(line.substring(index, i1));
			index = i1 + 1;
					
			i1 = line.indexOf(" ", index);
			// The last three fields may run to the end of the line instead of ending in a space.
			i1 = i1 == -1? line.length(): i1;
			power = Integer.parseInt(line.substring(index, i1));
			index = i1 + 1;
					
			i1 = line.indexOf(" ", index);
			i1 = i1 == -1? line.length(): i1;
			cadence = Float.parseFloat(line.substring(index, i1));
			index = i1 + 1;
					
			i1 = line.indexOf(" ", index);
			i1 = i1 == -1? line.length(): i1;
			temperature = Float.parseFloat(line.substring(index, i1));
		}catch(Exception eek){
		
			// After a parse error, fields read so far are still used and temperature is set to -100
			// as a marker.
			GpsLogReader.this.log(eek.toString());
			temperature = -100;
		}
	
		// A power over 2000 is reset to 0.
		if(power > 2000){
			power = 0;
		}
	
		// A negative accuracy drops the line with no callback, and samples is not advanced.
		if(accuracy < 0){
			return;
		}
		
		Location location = new Location("gps");
		location.setTime(timestamp);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		
		this.onPoint(this.samples, location, gpsAltitude, srtmAltitude, baroAltitude, distance, speed, pressure, heartRate, power, cadence, temperature);
		// Advanced only after delivery, so it always equals the index given to the next onPoint.
		this.samples += 1;
	}
	public final void read(){
		
		BufferedReader reader;
		this.log("");
		this.log("GpsReader");
		this.log(this.file.getPath());
		// onOpen runs before the first line is read, as onEnd runs after the last.
		this.onOpen();
		// Reset so that a repeated read does not append markers to those from an earlier call.
		this.calibration_count = 0;
		try {
			reader = new BufferedReader(new FileReader(this.file));
			// The second pass skips these same two header lines before it reads points.
			this.track_name = reader.readLine();
			this.gps_line = reader.readLine();
			this.point_count = 0;
			String line;
			for(line = reader.readLine(); line != null; line = reader.readLine()){
			
				// Once 256 markers are stored the first pass stops, so point_count no longer
				// counts lines after that.
				if(this.calibration_count < 256){
					if(line.startsWith("#calibration")){
						
						String[] fields = line.split(" ");
						// Stores the number of data lines before the marker, which is the samples
						// value at that spot in the second pass.
						this.calibration_times[this.calibration_count] = this.point_count;
						this.calibration_values[this.calibration_count] = Float.parseFloat(fields[1]);
						this.calibration_count += 1;
						
					}else if(line.startsWith("#")){
					}else {
						// Every line not starting with '#' is counted here, empty lines included.
						this.point_count += 1;
					}
				}else {
					break;
				}
			}
			reader.close();
		}catch(java.io.IOException oops){
			this.log(String.valueOf(new StringBuilder("exception: ").append(oops.toString())));
		}
	
		this.log(String.valueOf(new StringBuilder("name = ").append(this.track_name)));
		this.log("gps_line = " + this.gps_line);
		this.log("");
		this.log("CALIBRATIONS: " + this.calibration_count);
	
		for(int calIndex = 0; calIndex < this.calibration_count; calIndex++){
			this.log(String.format("point: %5d  value: %5.1f", this.calibration_times[calIndex], this.calibration_values[calIndex]));
		}
	
		this.log("");
		this.gpsCallback = !"gps:disabled".equals(this.gps_line)? 1: 0;
		this.onHeader(this.point_count, this.gpsCallback, this.track_name);
		
		try {
			String line;
			// The file is opened again from the start for the second pass.
			BufferedReader reader1 = new BufferedReader(new FileReader(this.file));
			reader1.readLine();
			reader1.readLine();
			for(line = reader1.readLine(); line != null; line = reader1.readLine()){
				
				if(line.length() > 0){
					
					if(line.charAt(0) == '#'){
					
						// Markers are matched by prefix; any other '#' line, including
						// "#calibration", is ignored here.
						if(line.startsWith("#lap")){
							this.onLap();
						}
						if(line.startsWith("#stop")){
							this.onStop(Long.parseLong(line.replace("#stop", "").trim()));
						}
						if(line.startsWith("#start")){
							this.onStart(Long.parseLong(line.replace("#start", "").trim()));
						}
					}else {
						this.parseLine(line);
					}
				}
			}
			reader1.close();
		}catch(IOException oops){
			this.log(oops.toString());	
		}
		// Runs even when the second pass ended with an IOException.
		this.onEnd();
	}
	public final String readTrackName(){
	
		BufferedReader reader;
		// Only the first line is read; BufferedReader returns null for an empty file, so null is
		// then returned.
		this.track_name = "";

		try {
			reader = new BufferedReader(new FileReader(this.file));
			this.track_name = reader.readLine();
			reader.close();
		}catch(java.io.IOException oops){
			this.log(String.valueOf(new StringBuilder("exception: ").append(oops.toString())));
		}
	
		return this.track_name;
	}
	public final int getPointCount(){
		// Set by the first pass of read(); it is 0 before read() runs.
		return this.point_count;
	}
	public final String getTrackName(){
		return this.track_name;
	}
}
