/*
 * Runs a SAX parse over a GPX file and turns it into callbacks: the first non-empty metadata or
 * track name goes to onName, each trkpt to onPoint and every failure to onError. startElement
 * keeps a stack of local tag names and opens a Location per trkpt, and endElement fills that point
 * from its children and hands it on when the trkpt closes.
 */
package dalvofen;

import android.location.Location;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX handler shared by GpxReader and GpxDecoder: passes on the track name and each track point
 * (lat, lon, ele, time and the extensions hr, power and speed); a root other than gpx aborts the
 * parse with GpxTerminationException.
 */
abstract class GpxParser extends DefaultHandler {

	final StringBuilder text = new StringBuilder();
	final ArrayList<String> path = new ArrayList<String>();
	Location point;
	int heartRate, power;
	boolean named;

	abstract void onName(String name);
	abstract void onPoint(Location location, int hr, int power);
	abstract void onError(String message);

	final void parse(File file){
		
		this.path.clear();
		this.point = null;
		this.named = false;
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(file, this);
		}catch(Exception eek){
			this.onError(eek.toString());
		}
	}
	/**
	 * Drops a namespace prefix, so "gpxtpx:hr" gives "hr"; a name without a colon comes back whole
	 * because indexOf returns -1.
	 */
	static String local(String qName){
		return qName.substring(qName.indexOf(':') + 1);
	}
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		String tag = local(qName);
		this.text.setLength(0);
		if(this.path.isEmpty() && !tag.equals("gpx")){
			throw new GpxTerminationException();
		}
		this.path.add(tag);
		if(tag.equals("trkpt")){
			this.point = new Location("gpx");
			// A missing or malformed lat or lon throws out of startElement and ends the whole
			// parse through the catch in parse().
			this.point.setLatitude(Double.parseDouble(attributes.getValue("lat")));
			this.point.setLongitude(Double.parseDouble(attributes.getValue("lon")));
			// Reset per point, so a point without hr or power reports 0.
			this.heartRate = 0;
			this.power = 0;
		}
	}
	@Override
	public final void characters(char[] ch, int start, int length){
		this.text.append(ch, start, length);
	}
	@Override
	public final void endElement(String uri, String localName, String qName){
		
		String tag = local(qName);
		String value = this.text.toString().trim();
		this.text.setLength(0);
		this.path.remove(this.path.size() - 1);
		String parent = this.path.isEmpty()? "": this.path.get(this.path.size() - 1);
		// Inside a trkpt, tags match by local name at any depth, so values nested in extension
		// elements are found, and a name there is never taken as the title.
		if(this.point != null){
			try {
				if(tag.equals("ele")){
					this.point.setAltitude(Double.parseDouble(value));
				}else if(tag.equals("time")){
					this.point.setTime(parseTime(value));
				}else if(tag.equals("hr")){
					this.heartRate = (int)Double.parseDouble(value);
				}else if(tag.equals("power") || tag.equals("PowerInWatts")){
					this.power = (int)Double.parseDouble(value);
				}else if(tag.equals("speed")){
					this.point.setSpeed(Float.parseFloat(value));
				}
			}catch(NumberFormatException eek){
				// A bad value is only reported, and the point is still handed on.
				this.onError(eek.toString());
			}
			if(tag.equals("trkpt")){
				this.onPoint(this.point, this.heartRate, this.power);
				this.point = null;
			}
		}else if(tag.equals("name") && (parent.equals("trk") || parent.equals("metadata")) && !this.named && value.length() > 0){
			// the first name of the file or of a track is its title
			this.named = true;
			this.onName(value);
		}
	}
	/**
	 * Reads an ISO 8601 time such as 2026-12-01T10:00:00Z, 2026-12-01T10:00:00.250Z or
	 * 2026-12-01T11:00:00+01:00 into epoch milliseconds.
	 */
	static long parseTime(String value){
		
		// The pattern stops after the seconds, and ParsePosition records where, so the fraction
		// and offset are read by hand from that index.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		ParsePosition pos = new ParsePosition(0);
		Date date = fmt.parse(value, pos);
		if(date == null){
			throw new NumberFormatException("time: " + value);
		}
		long ms = date.getTime();
		int i = pos.getIndex();
		if(i < value.length() && value.charAt(i) == '.'){
			int j = ++i;
			while(j < value.length() && Character.isDigit(value.charAt(j))){
				j++;
			}
			// Pads or cuts the fraction to three digits: ".5" gives 500 ms and ".250123" gives
			// 250.
			String frac = (value.substring(i, j) + "000").substring(0, 3);
			ms += Integer.parseInt(frac);
			i = j;
		}
		// An offset needs a sign and at least four more characters; a trailing Z skips this. For
		// "+01:00" minutes is 60, so 3600000 ms are taken off and 11:00:00+01:00 becomes the same
		// instant as 10:00:00Z.
		if(i + 5 <= value.length() && (value.charAt(i) == '+' || value.charAt(i) == '-')){
			int sign = value.charAt(i) == '+'? 1: -1;
			String zone = value.substring(i + 1).replace(":", "");
			int minutes = Integer.parseInt(zone.substring(0, 2)) * 60 + Integer.parseInt(zone.substring(2, 4));
			ms -= sign * minutes * 60000L;
		}
		return ms;
	}
}
