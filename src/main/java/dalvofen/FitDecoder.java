/*
 * Decodes a FIT file by feeding it through a Garmin MesgBroadcaster to a FitRecordListener, which
 * turns the decoded messages into calls on this class's abstract callbacks. A subclass implements
 * onLap, onSessionName, onStop and onPoint, then calls decode(), which runs synchronously and
 * delivers every callback before it returns. Afterwards getError() returns the text of any
 * exception caught during the run, or null if none was caught.
 */
package dalvofen;

import android.location.Location;

import java.io.FileInputStream;

import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MesgListener;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.UserProfileMesgListener;

public abstract class FitDecoder {
	
	String path;
	/**
	 * Stays null unless decode() catches an exception; it is not reset at the start of a later
	 * decode() call.
	 */
	String error = null;

	public FitDecoder(String pathname){
		this.path = pathname;
	}
	public final void decode(){
	
		Decode decode = new Decode();
		FitRecordListener listener = new FitRecordListener(this);
		MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
		
		// The listener implements several listener interfaces, so each cast picks a different
		// addListener overload and registers it for that message type.
		broadcaster.addListener((MesgListener)listener);
		broadcaster.addListener((ActivityMesgListener)listener);
		broadcaster.addListener((RecordMesgListener)listener);
		broadcaster.addListener((UserProfileMesgListener)listener);
		broadcaster.addListener((DeviceInfoMesgListener)listener);
		broadcaster.addListener((LapMesgListener)listener);
		broadcaster.addListener((SessionMesgListener)listener);
			
		try {
			FileInputStream finput = new FileInputStream(this.path);
			broadcaster.run(finput);
			finput.close();
		}catch(Exception eek){
			// Any failure, including a malformed file, is stored as text instead of being thrown;
			// callbacks already delivered before the failure still stand.
			this.error = eek.toString();
		}
	}
	public final String getError(){
		return this.error;
	}
	public abstract void onLap();
	public abstract void onSessionName(String name);
	public abstract void onStop();
	public abstract void onPoint(int point_index, Location loc, int hr, int pow);
	
}
