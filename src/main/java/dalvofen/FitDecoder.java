package dalvofen;

import android.location.Location;

import java.io.FileInputStream;

import dispatch.j3;
import dispatch.p0_2;

/**
 * Decodes a FIT file and reports laps, stops, a session name and points through the abstract
 * callbacks.
 */
public abstract class FitDecoder {
	
	String path;
	String error = null;

	public FitDecoder(String pathname){
		this.path = pathname;
	}
	public final void decode(){
	
		p0_2 buffer = new p0_2();
		FitRecordListener treble = new FitRecordListener(this);
		j3 stick = new j3(buffer);
		
		stick.e(treble);
		stick.i(treble);
		stick.c(treble);
		stick.g(treble);
		stick.f(treble);
		stick.h(treble);
		stick.b(treble);
			
		try {
			FileInputStream finput = new FileInputStream(this.path);
			stick.j(finput);
			finput.close();
		}catch(Exception eek){
			this.error = eek.toString();
		}
	}
	public final String getError(){
		return this.error;
	}
	public abstract void onLap();
	public abstract void onSessionName(String name);
	public abstract void onStop();
	public abstract void onPoint(int point_index, Location loc, int pow, int cad);
	
}
