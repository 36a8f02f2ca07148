/*
 * Writes GPX text in the order writeHeader, addPoint for each point, finish and close. writeHeader
 * replaces any old content and writes the name from setTrackName into both metadata and trk, so
 * that name must be set first. If opening or a write fails, the writer is null and every later
 * write is skipped without notice.
 */
package dalvofen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a GPX 1.1 file with one track segment; each point carries its time, elevation and, in
 * Garmin's TrackPointExtension, heart rate and speed, with power in a power element.
 */
public final class GpxWriter {

	final File file;
	Writer out;
	String trackName = "";
	/**
	 * Points on a whole second use this shorter form; others keep milliseconds, so 1500 ms becomes
	 * 1970-01-01T00:00:01.500Z. Both formats are set to UTC in the constructor to match the Z
	 * suffix.
	 */
	final SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	final SimpleDateFormat millis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	public GpxWriter(File file){
		this.file = file;
		this.seconds.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.millis.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	public final void setTrackName(String name){
		this.trackName = name;
	}
	/**
	 * The ampersand goes first, so the ampersands of the later entities are not escaped again.
	 */
	static String escape(String text){
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	final void write(String text){
		
		if(this.out == null){
			return;
		}
		try {
			this.out.write(text);
		}catch(IOException eek){
			this.close();
		}
	}
	public final void writeHeader(){
		
		try {
			this.out = new FileWriter(this.file, false);
		}catch(IOException eek){
			this.out = null;
		}
		String name = escape(this.trackName);
		this.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gpx version=\"1.1\" creator=\"sTracks\" xmlns=\"http://www.topografix.com/GPX/1/1\""
				+ " xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v2\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n"
				+ " <metadata>\n  <name>" + name + "</name>\n </metadata>\n"
				+ " <trk>\n  <name>" + name + "</name>\n  <trkseg>\n");
	}
	/**
	 * Takes lon before lat, though the element writes lat first. hr and power appear only above
	 * zero, while speed always appears.
	 */
	public final void addPoint(long ms, double lon, double lat, double ele, double speed, int hr, int power){
		
		String time = (ms % 1000 == 0? this.seconds: this.millis).format(new Date(ms));
		StringBuilder ext = new StringBuilder();
		ext.append("     <gpxtpx:TrackPointExtension>\n");
		if(hr > 0){
			ext.append("      <gpxtpx:hr>").append(hr).append("</gpxtpx:hr>\n");
		}
		// Locale.US keeps a decimal point whatever the device locale.
		ext.append(String.format(Locale.US, "      <gpxtpx:speed>%.2f</gpxtpx:speed>\n", speed));
		ext.append("     </gpxtpx:TrackPointExtension>\n");
		if(power > 0){
			ext.append("     <power>").append(power).append("</power>\n");
		}
		this.write(String.format(Locale.US, "   <trkpt lat=\"%.7f\" lon=\"%.7f\">\n    <ele>%.1f</ele>\n    <time>%s</time>\n    <extensions>\n%s    </extensions>\n   </trkpt>\n", 
				lat, lon, ele, time, ext));
	}
	/**
	 * Only writes the closing tags; close() is still needed to release the file.
	 */
	public final void finish(){
		this.write("  </trkseg>\n </trk>\n</gpx>\n");
	}
	public final void close(){
		
		if(this.out != null){
			try {
				this.out.close();
			}catch(IOException eek){
			}
			this.out = null;
		}
	}
}
