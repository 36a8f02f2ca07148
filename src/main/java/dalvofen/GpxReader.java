package dalvofen;

import android.location.Location;

import java.io.File;

/**
 * Reads the track points of a GPX file and hands each one to onLocation with its heart rate and
 * power; onComplete follows the last point, also after an error, which goes to onLog.
 */
public abstract class GpxReader {

	final File file;

	public GpxReader(File file){
		this.file = file;
	}
	public abstract void onLocation(Location location, int hr, int power);
	public abstract void onComplete();
	public abstract void onLog(String message);

	public final void scan(){
		
		// The track name the parser reports is dropped; only points and errors are passed on.
		new GpxParser(){
			@Override
			void onName(String name){
			}
			@Override
			void onPoint(Location location, int hr, int power){
				GpxReader.this.onLocation(location, hr, power);
			}
			@Override
			void onError(String message){
				GpxReader.this.onLog(message);
			}
		}.parse(this.file);
		// Runs once parse has returned, so it always follows the last point.
		this.onComplete();
	}
}
