/*
 * Turns map gestures into map view changes. A two-finger rotate records the starting angle, span,
 * zoom and rotation. Each update then scales and rotates relative to those values, and the end
 * turns the total scale into a whole zoom level. In menu mode a single tap selects the 1x1 degree
 * elevation tile under the finger and starts its download; otherwise taps post an action, and
 * double taps start a location task.
 */
package com.cyratia.stracks;

import android.location.Location;

import java.io.File;

import app.map.TouchGestureHandler;

final class MapTouchListener extends TouchGestureHandler {

	final sTracksLayout layout;

    MapTouchListener(sTracksActivity layout) {
    	this.layout = layout;
    }

    /**
     * -1 means no rotate gesture is in progress; onRotateStart sets it and onRotateEnd resets it.
     */
    int startZoom = -1;
    float zoomScale = 1f;

    @Override
	public void onRotateStart(double angle, double span) {
		layout.mapView.resetAnimation();
		lastAngle = angle;
		prevAngle = angle;
		startSpan = span;
		startZoom = layout.mapView.getZoom();
		zoomScale = 1f;
		startRotation = layout.mapView.getRotation();
		layout.rotating = true;
	}

    double startRotation;
    double lastAngle;
    double prevAngle;
    double startSpan;

    @Override
	public void onRotate(double angle, double span) {
		// Measured from the start angle, so the map turns by the whole finger rotation since the
		// gesture began, converted from radians to degrees.
		double delta = Math.toDegrees(lastAngle - angle);
		double dir = Math.toDegrees(prevAngle - angle);
		// Scale is relative to the start span, for example a span growing from 200 to 400 gives
		// 2.0.
		zoomScale = (float) (span / startSpan);
		layout.mapView.setScale(zoomScale);
		prevAngle = angle;
		layout.mapView.setRotation((float) (startRotation + delta));
	}

    @Override
	public void onRotateEnd() {
    	layout.rotating = false;		
		double scale = zoomScale;
		// log2 of the scale gives the zoom change, and 0.6 when zooming in or 0.4 otherwise is
		// added before the int cast: starting at 12, scale 2 gives 13.6, so 13, scale 0.5 gives
		// 11.4, so 11, and scale 1 gives 12.4, so 12.
		double deltaZoom = Math.log(scale) / Math.log(2.0);        
		double finalZoom = startZoom + deltaZoom + (scale > 1 ? 0.6 : 0.4);
		layout.mapView.setZoom((int)finalZoom);
		startZoom = -1;
	}

	@Override
	public void onSingleTap(int x, int y) {                
		if(layout.menuMode) {			
            Location location = layout.mapView.getLocationAt(x, y);            
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // round down to the south-west corner of the 1x1 degree tile
            int lat = (int) latitude;
            if(latitude < 0.0)
            	lat--;
            int lon = (int) longitude;
            if(longitude < 0.0)
            	lon--;
            String tile;
            if(lat >= 0) {
            	if(lon >= 0)
            		tile = layout.formatSafe("N%02dE%03d", lat, lon);
            	else
            		tile = layout.formatSafe("N%02dW%03d", lat, -lon);
            }
            else if(lon >= 0)
            	tile = layout.formatSafe("S%02dE%03d", -lat, lon);
            else
            	tile = layout.formatSafe("S%02dW%03d", -lat, -lon);
            File file = new File(layout.srtmDir, tile + ".hgt.zip");
            layout.currentTile = tile;
            layout.mapOverlay.invalidate();
            layout.mapView.postInvalidate();
            String server = layout.srtmHost;
            // A server starting with "xs:" gets a fixed data path appended; any other server is
            // used as given.
            String url = server.startsWith("xs:") ? server + "/opt/data/SRTM3/all" : server;
            LayoutTask downloader = new LayoutTask(layout, layout.srtmDir, null, url);
            // The overlay and map are invalidated first so the new tile selection shows, then the
            // download runs as a background job rather than on the touch thread.
            new BackgroundJob(layout, file, downloader, 3).launch();
            return;
        }
		layout.handler.post(new ActionRunnable(10, this));
	}			    
	
	@Override
	public void onDoubleTap(int x, int y) {
	    new TileLocationTask(this, x, y).launch();	    
	}

	@Override
	public void onLongPress() {
	}	
	
	@Override
	public int getTouchState() {
		return layout.gestureState.getTouchState();
	}

	@Override
	public int getCurrentState() {
		return layout.gestureState.currentState;
	}

	@Override
	public void resetGesture() {
	}
}
