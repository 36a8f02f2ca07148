/*
 * Feeds sensor readings into the activity's heading. Mode 0 takes the azimuth straight from the
 * first event value. Other modes smooth the accelerometer and magnetometer readings, derive the
 * azimuth from them, and smooth it again. Both paths update the compass when it exists and rotate
 * the map when rotationMode is 2.
 */
package com.cyratia.stracks;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class OrientationSensorListener implements SensorEventListener {

    public final int mode;
	final sTracksInit activity;

	public OrientationSensorListener(sTracksActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

    @Override
    public void onSensorChanged(SensorEvent event) {
    	switch(mode) {
    	case 0:
            activity.azimuth = event.values[0];
    		if(activity.compassView != null)
    			activity.updateCompass();
    		if(activity.rotationMode == 2)
    			activity.mapView.setRotation(activity.azimuth);
    		break;
    	default:    		
    		if(event.sensor.getType() == Sensor.TYPE_LIGHT) {
    			float lux = event.values[0];
    		}
    		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    			for(int i = 0; i < 3; i++)
    				activity.gravity[i] = 0.5f * activity.gravity[i] + 0.5f * event.values[i];
    		}				
    		if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
    			for(int i = 0; i < 3; i++)
    				activity.geomagnetic[i] = 0.5f * activity.geomagnetic[i] + 0.5f * event.values[i];
    			float[] R = new float[9];
    			// The heading is only recomputed on magnetic events, using the latest smoothed
    			// gravity.
    			SensorManager.getRotationMatrix(R, null, activity.gravity, activity.geomagnetic);
    			float[] A = new float[3];
    			SensorManager.getOrientation(R, A);
    			double filtered = A[0];	// azimuth
    			// Sine and cosine are smoothed instead of the angle itself, so averaging 359 and 1
    			// degrees stays near 0 rather than jumping to 180.
    			activity.azimuthSin = 0.5 * activity.azimuthSin + 0.5 * Math.sin(filtered);
    			activity.azimuthCos = 0.5 * activity.azimuthCos + 0.5 * Math.cos(filtered);
    			float rot = (float) Math.toDegrees(Math.atan2(activity.azimuthSin, activity.azimuthCos));
    			// atan2 returns -180 to 180 degrees, which is shifted into 0 to 360, so -90
    			// becomes 270.
    			if(rot < 0)
    				rot += 360;
    			activity.azimuth = rot;
    			if(activity.compassView != null)
    				activity.updateCompass();
    			if(activity.rotationMode == 2)
    				activity.mapView.setRotation(activity.azimuth);
    		}    		    		
    		break;
    	}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
}
