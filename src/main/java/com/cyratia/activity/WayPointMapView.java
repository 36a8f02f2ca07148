/*
 * Tile map view for the waypoint map screen. Gestures go to a ZoomGestureListener. Status and
 * attribution text are posted to the activity's handler as SetTextColorRunnable updates in modes 0
 * and 1, and toasts as UiUpdateRunnable mode 9. Touches and crosshair moves look up terrain height
 * through the activity's elevation reader, which gives 0 when no reader is set.
 */
package com.cyratia.activity;

import android.content.Context;
import android.view.MotionEvent;

import app.map.TileMapView;
import app.map.TouchGestureHandler;

import java.io.File;

final class WayPointMapView extends TileMapView
{
	final WayPointMapActivity activity;
	TouchGestureHandler touchHandler;

	@Override public final boolean handleGesture(MotionEvent event)
	{
		// The gesture handler gets only the event; no view is passed.
		return touchHandler.onTouch(null, event);	
	}

	@Override public final void showStatus(String text, int color) 
	{
		activity.handler.post(new SetTextColorRunnable(this, color, text, 0));
	}
	
	@Override public final void showAttribution(String text, int color)
	{
		activity.handler.post(new SetTextColorRunnable(this, color, text, 1));
	}
		
	@Override public final boolean onTouchEvent(MotionEvent event)
	{	
		// get altitude on touch position ...
		double longitude = activity.overlay.centerLon, latitude = activity.overlay.centerLat;
		// Height is read at the overlay's centre, not at the event's coordinates, and negative
		// values are stored as 0.
		double altitude = activity.srtmReader != null ? activity.srtmReader.getElevation(latitude, longitude) : 0;
	
		activity.overlay.altitude = altitude < 0 ? 0 : altitude;

		super.onTouchEvent(event);

        // The touch always counts as handled, whatever the base view returned.
        return true;
	}
	
	@Override public final String getCrosshairText(double latitude, double longitude)
	{
		activity.titleView.setText(activity.title + activity.formatText("    %.5f / %.5f", latitude, longitude));
		
		 // get altitude on crosshair position ...
		double altitude = activity.srtmReader != null ? activity.srtmReader.getElevation(latitude, longitude) : 0;
		// A height of 0 or below, or no reader, gives an empty label; 1234.6 gives "1235 m".
		return (altitude <= 0 ? "" : activity.formatText("%.0f m", altitude));
	}
		
	@Override public final void showToast(String text) { activity.handler.post(new UiUpdateRunnable(activity, text, 9)); }

	// construct
	WayPointMapView(WayPointMapActivity parent, Context context, File cacheDir)
	{
		super(context, "OSM Road", cacheDir);
		
		touchHandler = new ZoomGestureListener(this);
		activity = parent;
	}
}
