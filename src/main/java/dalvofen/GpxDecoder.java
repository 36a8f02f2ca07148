package dalvofen;

import android.location.Location;

import java.io.File;

/**
 * Scans a GPX file for its title and the number of its track points; errors go to onMessage.
 */
public abstract class GpxDecoder {

	final File file;
	String title;
	int pointCount;

	public GpxDecoder(File file){
		this.file = file;
	}
	public abstract void onMessage(String message);

	public final void scan(){
		
		// Cleared so a repeated scan counts afresh.
		this.title = null;
		this.pointCount = 0;
		new GpxParser(){
			@Override
			void onName(String name){
				GpxDecoder.this.title = name;
			}
			@Override
			void onPoint(Location location, int hr, int power){
				GpxDecoder.this.pointCount++;
			}
			@Override
			void onError(String message){
				GpxDecoder.this.onMessage(message);
			}
		}.parse(this.file);
	}
	/** The name of the file or of its first track, else the file name. */
	public final String getTitle(){
		// Without a name in the file, "ride.gpx" gives "ride".
		return this.title != null? this.title: this.file.getName().replace(".gpx", "");
	}
	public final int getPointCount(){
		return this.pointCount;
	}
}
