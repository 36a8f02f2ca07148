package dalvofen;

import android.location.Location;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes a track file (.trk): header lines first, line 1 "T"+title, then "M"+device model and,
 * when known, "L"+labels ('@'-joined); TrackReader later adds "D"+description and the "I" info
 * line. Then one line per point, "time lat lon alt speed dist ascent hr power cad temp" (time in
 * ms, distance and ascent running totals), with "#pause ms" before the point that ends a break
 * and "#lap" where a lap starts. Each line is flushed as written; a write after close reopens
 * the file for appending. A null file counts points and writes nothing.
 */
public final class FileStore {

	File file;
	Writer out;
	int pointCount, segmentCount;
	long lastTime;

	public FileStore(File file){
		this.file = file;
	}
	/**
	 * A null file writes nothing. The writer opens lazily in append mode, so a line after close()
	 * continues the file. On an IOException the writer is closed and that line is lost; the next
	 * line tries to reopen.
	 */
	final void line(String text){
		
		if(this.file == null){
			return;
		}
		try {
			if(this.out == null){
				this.out = new FileWriter(this.file, true);
			}
			this.out.write(text);
			this.out.write('\n');
			this.out.flush();
		}catch(IOException eek){
			this.close();
		}
	}
	/**
	 * Starts the file afresh with its header.
	 */
	public final void writeHeader(String title, String device, String labels){
		
		// Closes first so the next line opens a fresh writer on the new file. The first segment
		// counts before any pause, hence segmentCount starts at 1.
		this.close();
		this.pointCount = 0;
		this.segmentCount = 1;
		if(this.file != null){
			// Deleted so the append-mode writer starts an empty file.
			this.file.delete();
		}
		this.line("T" + title);
		if(device != null){
			this.line("M" + device);
		}
		if(labels != null){
			this.line("L" + labels);
		}
	}
	/**
	 * Starts a new file at path; without a title the file name stands for it.
	 */
	public final void beginFile(String path, String title, String device){
		
		this.close();
		this.file = new File(path);
		// Without a title, "ride.trk" gives the title "ride".
		this.writeHeader(title != null? title: this.file.getName().replace(".trk", ""), device, null);
	}
	public final void endFile(){
		this.close();
	}
	public final void addPoint(long time, Location location, double alt, double speed, double dist, double ascent, int hr, int cad, int power, int temp){
		
		this.pointCount++;
		this.lastTime = time;
		// Locale.US keeps '.' as the decimal mark on every device. The line puts power before
		// cadence, the reverse of the parameter order.
		this.line(String.format(Locale.US, "%d %.7f %.7f %.1f %.2f %.1f %.1f %d %d %d %d", time, location.getLatitude(), location.getLongitude(), alt, speed, dist, ascent, hr, power, cad, temp));
	}
	public final void writePoint(TrackPoint point){
		
		Location loc = point.location;
		this.addPoint(loc.getTime(), loc, loc.getAltitude(), loc.getSpeed(), point.distance, point.ascent, point.heartRate, point.cadence, point.power, point.temperature);
	}
	/**
	 * Ends a segment after a break: the pause since the last point, then the point at time.
	 */
	public final void closeSegment(long time, Location location, double alt, double speed, double dist, double ascent, int hr, int cad, int power, int temp){
		
		// The first point opens the first segment without a pause line. The pause is measured from
		// the time of the previous point.
		if(this.pointCount > 0){
			this.line("#pause " + (time - this.lastTime));
			this.segmentCount++;
		}
		this.addPoint(time, location, alt, speed, dist, ascent, hr, cad, power, temp);
	}
	public final void addLap(){
		this.line("#lap");
	}
	public final void flush(){
		
		if(this.out != null){
			try {
				this.out.flush();
			}catch(IOException eek){
				this.close();
			}
		}
	}
	public final void close(){
		
		if(this.out != null){
			try {
				this.out.close();
			}catch(IOException eek){
			}
			// Cleared even after a failed close, so the next line reopens the file.
			this.out = null;
		}
	}
	public final int getPointCount(){
		return this.pointCount;
	}
	public final int getSegmentCount(){
		return this.segmentCount;
	}
	public final File getFile(){
		return this.file;
	}
}
