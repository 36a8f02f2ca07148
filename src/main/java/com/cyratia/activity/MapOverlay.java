/*
 * Draws on a TileMapView a grid of small crosses, spaced 1/1200 degree, once the map is zoomed in
 * far enough, then up to two bitmaps at stored positions; it also moves the map to a point. draw
 * reads the visible bounds through getBounds and stores their midpoint in centerLat and centerLon.
 * The dirty flag is cleared by draw and set by invalidate, and isActive reports it.
 */
package com.cyratia.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import app.map.Overlay;
import app.map.TileMapView;

final class MapOverlay implements Overlay {
	final WayPointMapActivity activity;
	TileMapView mapView;
	Paint linePaint;
	boolean dirty;
	Bitmap markerBitmap, overlayBitmap;
	double centerLat, centerLon; // center position
	double altitude;
	double overlayLat, overlayLon; // overlay position
	double markerLat, markerLon; // marker position
	/**
	 * The grid is drawn only while the view is at most minSpan times 1.2 grid steps tall; with 12
	 * the limit is 14.4 steps.
	 */
	float minSpan = 12f;

	public MapOverlay(WayPointMapActivity activity, TileMapView mapView) {
		this.activity=activity;
		centerLat = centerLon = 0;
		altitude = 0;
		overlayLat = overlayLon = 0;
		markerLat = markerLon = 0;
		dirty = false;
		this.mapView = mapView;
		linePaint = new Paint();
		linePaint.setDither(true);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.RED);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
	}

	@Override
	public final void draw(Canvas canvas) {
		dirty = false;
		// Arm length of each cross in pixels and the base of the stroke width; a screenScale of
		// 300 gives dp 3.
		float dp = activity.screenScale / 100;

		if (mapView.getZoom() >= 16) {
			double[] d = new double[2];
			double[] d2 = new double[2];
			getBounds(d, d2);
			double W = d2[0];
			double E = d2[1];
			double S = d[0];
			double N = d[1];
			// Visible height in grid steps: a view 0.01 degree tall spans 12 steps, under the 14.4
			// limit, so its grid is drawn.
			double span = (N - S) / 0.0008333333333333334;
			if (!(span > minSpan * 1.2f)) {
				if (mapView.isSatellite()) {
					linePaint.setARGB(255, 255, 255, 200);
				} else {
					linePaint.setARGB(128, 64, 64, 64);
				}
				// Rounds dp/2.5 to the nearest pixel: dp 3 gives 1.2 + 0.5 = 1.7, so the width is
				// 1.
				linePaint.setStrokeWidth((int) ((dp / 2.5) + 0.5));
				// make sure lines go through all points regardless of current area
				double startLon = Math.floor(W * 1200.0 + 0.5) / 1200.0;
				double startLat = Math.floor(S * 1200.0 + 0.5) / 1200.0;
				// Two extra rows and columns allow for a start snapped below or left of the view.
				// Each point needs 8 floats for its two segments, and only the first j floats are
				// drawn.
				int n = (int) ((N - startLat) / 0.0008333333333333334 + 2);
				int m = (int) ((E - startLon) / 0.0008333333333333334 + 2);
				int x1, y1;
				float[] points = new float[n * m * 4 * 2];
				int j = 0;
				Point center = new Point();
				for (double lat = startLat; lat <= N; lat += 0.0008333333333333334) {
					for (double lon = startLon; lon <= E; lon += 0.0008333333333333334) {
						mapView.latLonToPoint(lat, lon, center);
						x1 = center.x;
						y1 = center.y;
						points[j++] = x1 - dp;
						points[j++] = y1;
						points[j++] = x1 + dp;
						points[j++] = y1;
						points[j++] = x1;
						points[j++] = y1 - dp;
						points[j++] = x1;
						points[j++] = y1 + dp;
					}
				}
				canvas.drawLines(points, 0, j, linePaint);
			}
		}
		double[] d = new double[2];
		double[] d2 = new double[2];
		getBounds(d, d2);
		centerLat = (d[0] + d[1]) / 2;
		centerLon = (d2[0] + d2[1]) / 2;

		// A latitude or longitude of exactly 0 counts as unset, so nothing is drawn there. The
		// marker is drawn after the overlay bitmap, so it lies on top.
		if (overlayLat != 0 && overlayLon != 0) {
			drawMarker(canvas, overlayLat, overlayLon, overlayBitmap, true);
		}
		if (markerLat != 0 && markerLon != 0) {
			drawMarker(canvas, markerLat, markerLon, markerBitmap, false);
		}
	}

	public final void drawMarker(Canvas canvas, double lat, double lon, Bitmap userMarker, boolean isVertex) {
		Point P = new Point();
		mapView.latLonToPoint(lat, lon, P);
		int W = userMarker.getWidth();
		int H = userMarker.getHeight();
		Paint P2 = new Paint();
		// Vertex bitmaps are recolored. On satellite tiles, red and green are scaled by 2.5 while
		// blue and alpha are kept. Otherwise red and green are dropped, blue is kept and alpha is
		// scaled to 0.75.
		if (isVertex) {
			float[] mat;
			if (mapView.isSatellite()) {
				float s = 2.5f;
				mat = new float[]{
						s, 0, 0, 0, 0,
						0, s, 0, 0, 0,
						0, 0, 1, 0, 0,
						0, 0, 0, 1, 0,
				};																						
			} else {
				float s = 0.75f;
				mat = new float[]{
						0, 0, 0, 0, 0,
						0, 0, 0, 0, 0,
						0, 0, 1, 0, 0,
						0, 0, 0, s, 0,
				};																						
			}
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter( new ColorMatrix(mat)); 
			P2.setColorFilter(filter);
		}
		P.x = P.x - W / 2;
		// A vertex is centered on its point; any other marker sits with the middle of its bottom
		// edge on the point.
		if (isVertex) {
			P.y = P.y - H / 2;
		} else {
			P.y = P.y - H;
		}
		canvas.drawBitmap(userMarker, P.x, P.y, P2);
	}

	public final void moveTo(double lat, double lon, boolean zoom) {
		centerLat = lat;
		centerLon = lon;
		if (zoom) {
			double span = 0.01;
			mapView.zoomToBounds(lat - span, lon - span, lat + span, lon + span);
		} else {
			mapView.setCenter(lat, lon);
		}
	}

	public final void moveToLocation(Location location, boolean zoom) {
		altitude = location.getAltitude();
		moveTo(location.getLatitude(), location.getLongitude(), zoom);
	}

	/**
	 * Fills lat with south then north, and lon with west then east, read from the top-left and
	 * bottom-right pixels of the view.
	 */
	final void getBounds(double[] lat, double[] lon) {
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		Location nw = mapView.getLocationAt(0, 0);
		Location se = mapView.getLocationAt(width - 1, height - 1);
		lon[0] = nw.getLongitude();
		lon[1] = se.getLongitude();
		lat[0] = se.getLatitude();
		lat[1] = nw.getLatitude();
	}

	@Override 
	public boolean isActive() {
		return dirty;
	}

	@Override
	public void invalidate() {
		dirty = true;
	}

}
