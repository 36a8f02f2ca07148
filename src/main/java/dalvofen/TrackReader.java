package dalvofen;

import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads a track file as FileStore writes it: the header lines "T" title, "M" device, "L" labels,
 * "D" description and "I" info line, then point lines with "#pause ms" and "#lap" markers. read
 * hands each part to the hooks, which subclasses override; the getters work with or without a
 * read before them. setLabel and addInfoLine rewrite the header in place.
 */
public class TrackReader {

	/**
	 * A letter's index here is its slot in header: 0 T, 1 M, 2 L, 3 D, 4 I. The getters and
	 * rewriteHeader rely on these positions.
	 */
	static final String HEADER = "TMLDI";

	final File file;
	final String[] header = new String[HEADER.length()];
	boolean scanned;
	int pointCount, lapCount, segmentCount, heartRateCount, powerCount, cadenceCount;
	long startTime, endTime, breakTime;
	double distance, ascent, maxSpeed;
	int heartRateSum, maxHeartRate, powerSum, maxPower, cadenceSum, maxCadence, minTemp, maxTemp;
	Location firstLocation;

	public TrackReader(File file){
		this.file = file;
	}
	/** Point hook: return false to stop reading. */
	public boolean onLocation(Location location, double distance, double speed, double ascent, int hr, int power, int cadence, int temp){
		return true;
	}
	/** Pause hook: the segment that the pause ends and its length in ms. */
	public void onProgress(int segment, long ms){}
	/** Lap hook. */
	public void onClose(){}
	/** Name hook: the title line. */
	public void onTrackName(String name){}
	/** End hook, also after a failed read. */
	public void onFinish(){}
	/** Log hook. */
	public void onLog(String message){}

	public final void read(){
		this.scan(true);
	}
	final void scan(boolean hooks){
		
		// Set before reading, so a getter called from a hook during the scan does not start a
		// nested scan.
		this.scanned = true;
		this.pointCount = this.lapCount = 0;
		// Segments start at 1, so two pauses give three segments.
		this.segmentCount = 1;
		this.startTime = this.endTime = this.breakTime = 0;
		this.distance = this.ascent = this.maxSpeed = 0;
		this.heartRateCount = this.heartRateSum = this.maxHeartRate = 0;
		this.powerCount = this.powerSum = this.maxPower = 0;
		this.cadenceCount = this.cadenceSum = this.maxCadence = 0;
		this.minTemp = this.maxTemp = 0;
		this.firstLocation = null;
		for(int k = 0; k < this.header.length; k++){
			this.header[k] = null;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(this.file));
			boolean more = true;
			for(String line = reader.readLine(); line != null && more; line = reader.readLine()){
				
				if(line.length() == 0){
					continue;
				}
				// Any line starting with one of the header letters counts as header wherever it
				// stands, and a later one replaces an earlier one.
				int kind = HEADER.indexOf(line.charAt(0));
				if(kind >= 0){
					this.header[kind] = line.substring(1);
					if(kind == 0 && hooks){
						this.onTrackName(this.header[0]);
					}
				}else if(line.startsWith("#pause")){
					// "#pause" is six characters long. Text after it that is not a number counts
					// as a 0 ms pause but still starts a new segment.
					long ms = parseLong(line.substring(6).trim());
					this.breakTime += ms;
					if(hooks){
						this.onProgress(this.segmentCount, ms);
					}
					this.segmentCount++;
				}else if(line.startsWith("#lap")){
					this.lapCount++;
					if(hooks){
						this.onClose();
					}
				}else {
					more = this.parsePoint(line, hooks);
				}
			}
			reader.close();
			// a read that a hook ended early leaves the getters to count the whole file
			this.scanned = more;
		}catch(IOException eek){
			// After an I/O error scanned stays true, so the getters keep the counts read so far
			// instead of rereading.
			this.onLog(eek.toString());
		}
		if(hooks){
			this.onFinish();
		}
	}
	/**
	 * Empty or non-numeric text gives 0.
	 */
	static long parseLong(String text){
		try {
			return Long.parseLong(text);
		}catch(NumberFormatException eek){
			return 0;
		}
	}
	/**
	 * A point line that does not parse is logged and skipped.
	 */
	final boolean parsePoint(String line, boolean hooks){
		
		Location loc = new Location("trk");
		float speed;
		double dist, asc;
		int hr, pow, cad, temp;
		try {
			// Fields are split on runs of spaces: time in ms, lat, lon, altitude, speed, distance,
			// ascent, hr, power, cadence, temp. Extra fields are ignored, and a missing one makes
			// the line bad.
			String[] f = line.trim().split(" +");
			loc.setTime(Long.parseLong(f[0]));
			loc.setLatitude(Double.parseDouble(f[1]));
			loc.setLongitude(Double.parseDouble(f[2]));
			loc.setAltitude(Double.parseDouble(f[3]));
			speed = Float.parseFloat(f[4]);
			loc.setSpeed(speed);
			dist = Double.parseDouble(f[5]);
			asc = Double.parseDouble(f[6]);
			hr = Integer.parseInt(f[7]);
			pow = Integer.parseInt(f[8]);
			cad = Integer.parseInt(f[9]);
			temp = Integer.parseInt(f[10]);
		}catch(RuntimeException eek){
			this.onLog("bad point line: " + line);
			// A bad line neither stops the read nor counts as a point.
			return true;
		}
		
		// The temperature range starts from the first good point, not from 0, so readings of -5
		// and -2 give min -5 and max -2.
		if(this.pointCount == 0){
			this.firstLocation = loc;
			this.startTime = loc.getTime();
			this.minTemp = this.maxTemp = temp;
		}
		this.pointCount++;
		this.endTime = loc.getTime();
		// Distance and ascent are running totals in the file, so the last point's values are the
		// track's totals.
		this.distance = dist;
		this.ascent = asc;
		this.maxSpeed = Math.max(this.maxSpeed, speed);
		// zero means no sensor, so only readings above zero enter the averages
		if(hr > 0){
			this.heartRateCount++;
			this.heartRateSum += hr;
		}
		if(pow > 0){
			this.powerCount++;
			this.powerSum += pow;
		}
		if(cad > 0){
			this.cadenceCount++;
			this.cadenceSum += cad;
		}
		this.maxHeartRate = Math.max(this.maxHeartRate, hr);
		this.maxPower = Math.max(this.maxPower, pow);
		this.maxCadence = Math.max(this.maxCadence, cad);
		this.minTemp = Math.min(this.minTemp, temp);
		this.maxTemp = Math.max(this.maxTemp, temp);
		// Without hooks onLocation is not called, and reading never stops early.
		return !hooks || this.onLocation(loc, dist, speed, asc, hr, pow, cad, temp);
	}
	final void scanOnce(){
		// A full scan sets scanned and rewriteHeader clears it, so after a rewrite the next getter
		// rereads the file.
		if(!this.scanned){
			this.scan(false);
		}
	}
	public final String getLabels(){
		this.scanOnce();
		return this.header[2];
	}
	/** The description, "name:text". */
	public final String getDescription(){
		this.scanOnce();
		return this.header[3];
	}
	/** The info line, "key=value;" pairs. */
	public final String getInfo(){
		this.scanOnce();
		return this.header[4];
	}
	public final int getPointCount(){
		this.scanOnce();
		return this.pointCount;
	}
	public final double getDistance(){
		this.scanOnce();
		return this.distance;
	}
	public final double getAscent(){
		this.scanOnce();
		return this.ascent;
	}
	public final Location getFirstLocation(){
		this.scanOnce();
		return this.firstLocation;
	}
	/**
	 * Reads the track and writes its info line from the points.
	 */
	public final void process(){
		
		this.read();
		// Everything is in seconds. Times 1000000 and 1600000 ms with 200000 ms of pauses give
		// start 1000, end 1600, breaks 200 and time 1600 - 1000 - 200 = 400.
		int start = (int)(this.startTime / 1000), end = (int)(this.endTime / 1000), breaks = (int)(this.breakTime / 1000);
		// With null category and title, the labels and description already in the file are kept.
		this.addInfoLine(null, null, start, end, end - start - breaks, breaks, this.segmentCount, this.lapCount, this.distance, this.ascent, this.maxSpeed, 
				average(this.heartRateSum, this.heartRateCount), this.maxHeartRate, average(this.cadenceSum, this.cadenceCount), this.maxCadence, 
				average(this.powerSum, this.powerCount), this.maxPower, this.minTemp, this.maxTemp, "");
	}
	static int average(int sum, int count){
		// Rounds half up: a sum of 7 over 2 gives 3.5 + 0.5, so 4. A count of 0 gives 0.
		return count > 0? (int)((double)sum / count + 0.5): 0;
	}
	/**
	 * Writes the info line; labels (category) and description (title) too when given.
	 */
	public final void addInfoLine(String category, String title, int start, int end, int time, int breaks, int segments, int laps, double dist, double ascent, 
			double maxSpeed, int avgHr, int maxHr, int avgCad, int maxCad, int avgPow, int maxPow, int minTemp, int maxTemp, String misc){
		
		// The values follow the order of the keys, which put power before cadence, unlike the
		// parameter list.
		String info = String.format(Locale.US, "start=%d;end=%d;time=%d;breaks=%d;dist=%.1f;ascent=%.1f;maxspeed=%.2f;avghrate=%d;maxhrate=%d;avgpower=%d;maxpower=%d;"
				+ "avgcadence=%d;maxcadence=%d;mintemp=%d;maxtemp=%d;points=%d;laps=%d;segments=%d;misc=%s;", 
				start, end, time, breaks, dist, ascent, maxSpeed, avgHr, maxHr, avgPow, maxPow, avgCad, maxCad, minTemp, maxTemp, this.getPointCount(), laps, segments, 
				misc != null? misc: "");
		this.rewriteHeader(category, title, info);
	}
	/** Sets the labels, '@'-joined. */
	public final void setLabel(String labels){
		this.rewriteHeader(labels, null, null);
	}
	/**
	 * Replaces the labels, description and info line that are not null and writes the file back.
	 */
	public final void rewriteHeader(String labels, String description, String info){
		
		// The whole file is held in memory, so the same file can be truncated and written back.
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(this.file));
			for(String line = reader.readLine(); line != null; line = reader.readLine()){
				lines.add(line);
			}
			reader.close();
		}catch(IOException eek){
			this.onLog(eek.toString());
			return;
		}
		String[] head = new String[HEADER.length()];
		int body = 0;
		// The header is only the unbroken run of header lines at the top; everything after it is
		// copied unchanged, any later header-letter lines included.
		while(body < lines.size() && lines.get(body).length() > 0 && HEADER.indexOf(lines.get(body).charAt(0)) >= 0){
			head[HEADER.indexOf(lines.get(body).charAt(0))] = lines.get(body).substring(1);
			body++;
		}
		if(labels != null){
			head[2] = labels;
		}
		if(description != null){
			head[3] = description;
		}
		if(info != null){
			head[4] = info;
		}
		try {
			Writer out = new FileWriter(this.file, false);
			for(int k = 0; k < head.length; k++){
				if(head[k] != null){
					out.write(HEADER.charAt(k) + head[k] + "\n");
				}
			}
			for(int k = body; k < lines.size(); k++){
				out.write(lines.get(k) + "\n");
			}
			out.close();
		}catch(IOException eek){
			this.onLog(eek.toString());
		}
		// The header has changed, so the next getter rescans.
		this.scanned = false;
	}
}
