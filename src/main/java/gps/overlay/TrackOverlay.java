/*
 * Draws a recorded GPS track, a planned route, markers, points of interest and map decorations
 * (compass, coordinate grid, scale bar, heading sector, altitude label and an offline grid of
 * elevation tiles) on top of a tile map view. The add and update methods store incoming locations
 * in Vector lists, widen a latitude/longitude bounding box and may recentre the map. draw then
 * projects each list to screen points through the map view and paints it with one shared Paint.
 * When the live track or planned route reaches simplifyThreshold points, its contents are moved
 * into an array and handed to a SimplifyTask thread together with the matching simplified list, so
 * draw paints both lists to show the whole line. The dirty flag is set by most add and setter
 * methods, cleared at the start of draw and reported by isActive.
 */
package gps.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;

import com.cyratia.stracks.sTracksActivity;

import app.map.Overlay;
import app.map.TileMapView;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * The map view's Overlay: draw paints every enabled layer, and isActive tells the view whether
 * anything changed since the last draw.
 */
public final class TrackOverlay implements Overlay {
    sTracksActivity activity;

    /**
     * Screen density in dots per inch; dividing by 160 turns widths and radii kept in
     * density-independent units into pixels, e.g. a 5.5 track width at 320 dpi becomes 11 px.
     */
    float density;
    /**
     * Screen width in pixels; the grid's cross size and its line cutoff are derived from it.
     */
    int scaleBase;

    // track data
    Vector track, simplifiedTrack;
    /**
     * Shown as dots by drawDots, and cleared both by clearTrack and by removeMarkers.
     */
    Vector markers;
    /**
     * Parallel lists in which poiNames holds the name of the point at the same index of pois;
     * addPoi appends to both, clearPois clears both, and draw walks them in step.
     */
    Vector pois, poiNames;
    /**
     * Shown only when showExtraPoints is set, and never used to widen the bounds.
     */
    Vector extraPoints;
    /**
     * plannedRoute holds only the points added since its last hand-off to SimplifyTask, and
     * simplifiedPlannedRoute is the list handed along with them, so draw paints both.
     */
    Vector plannedRoute, simplifiedPlannedRoute;

    /**
     * Does every projection from latitude/longitude to screen pixels and every recentring.
     */
    TileMapView mapView;
    /**
     * gpsFix is the latest fix from updateGps and is cleared by addTrackPoint and clearTrack;
     * lastFix is the last location added as a track point.
     */
    Location gpsFix, lastFix;
    /**
     * Accuracy of the latest fix in metres, used as the accuracy circle's radius; addTrackPoint
     * resets it to 0.
     */
    double gpsAccuracy;

    /**
     * With no position icon, the current location is drawn as an enlarged dot instead.
     */
    Bitmap positionIcon = null;
    Bitmap poiIcon = null;
    Location currentLocation = null;
    /**
     * When set, draw links it to the fix, or to the last track point, with a line and an arrow.
     */
    Location targetLocation = null;

    /**
     * Whether new fixes and track points move the map.
     */
    boolean autoCenter;
    /**
     * While set, fixes and track points never move the map; unfreeze clears it and asks for a
     * redraw.
     */
    boolean frozen = false;
    /**
     * In offline mode draw shows only the elevation tile grid, the compass, the current and target
     * locations and the fix dot, and returns before any track layer.
     */
    boolean offlineMode = false;
    /**
     * Set whenever something needs repainting, cleared when draw starts, and returned by isActive.
     */
    boolean dirty = false;

    /**
     * The track and planned widths and the marker radius are in density-independent units; their
     * setters store half of the value passed in.
     */
    float trackWidth;
    float plannedWidth;
    float markerRadius;
    int trackColor;
    int plannedColor;

    /**
     * Bounding box of the points added with updateBounds set; it starts inverted (minimum 180,
     * maximum -180) so that the first point sets both ends of each range.
     */
    double minLon, maxLon;
    double minLat, maxLat;

    boolean showLabels = true;
    boolean showCompass = false;
    boolean showGrid = false;
    boolean showExtraPoints = false;
    boolean showTrack = true;
    boolean showTrackPoints = false;
    boolean showScale = false;
    boolean showSector = false;
    boolean showAltitude = false;
    boolean drawLine = false;
    boolean colorBySlope = false;
    // 1 draws the track line in the speed colour, 2 in the pace colour, any other mode in the track colour
    int trackMode = 0;
    int paceColor, speedColor;
    // the last trackHistory fixes, drawn as a trail; 0 keeps none
    int trackHistory = 0;
    Vector history = new Vector();

    /**
     * Point count at which a live track or planned route is handed to simplification; a value of 0
     * or less turns this hand-off off.
     */
    int simplifyThreshold = 1000;
    float accuracyLimit = 25;
    /**
     * When true, simplifyInBackground returns without doing anything; setOptimized sets it to the
     * inverse of its argument.
     */
    boolean simplifyOff = false;

    /**
     * Shared by every drawing step; each step sets the colour, style and stroke width it needs
     * because the previous step leaves its own settings behind.
     */
    Paint paint;

    /**
     * linePath is reused by each drawPolyline call, and arrowPath is an arrowhead shape centred on
     * the origin and pointing along +x.
     */
    Path linePath;
    Path arrowPath;

    public TrackOverlay(sTracksActivity activity, TileMapView mapView) {
        this.activity = activity;
        // densityDpi reports dots per inch, such as 160 or 320, rather than a scale factor.
        this.density = activity.getResources().getDisplayMetrics().densityDpi;
        scaleBase = this.activity.getScreenWidth();
        track = new Vector();
        simplifiedTrack = new Vector();
        markers = new Vector();
        pois = new Vector();
        poiNames = new Vector();
        extraPoints = new Vector();
        plannedRoute = new Vector();
        simplifiedPlannedRoute = new Vector();
        this.mapView = mapView;

        gpsFix = null;
        lastFix = null;
        gpsAccuracy = 0;

        autoCenter = true;

        trackWidth = 5.5f;
        plannedWidth = 8f;
        markerRadius = 6;

        trackColor = Color.RED;
        plannedColor = Color.BLUE;

        // Inverted start values, so the first added point sets both minimum and maximum (see
        // resetBounds).
        minLon = 180;
        maxLon = -180;
        minLat = 90;
        maxLat = -90;

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        // The default stroke width is 1 px, and each drawing method sets its own width before it
        // draws.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);

        // Arrow size scales with track width and density: 5.5 × 1.1 = 6.05, and at 240 dpi 6.05 ×
        // 1.5 ≈ 9.1 px.
        float r = trackWidth*1.1f;
        float scaleFactor = density/160f;
        r *= scaleFactor;

        linePath = new Path();
        arrowPath = new Path();
        // Notched arrowhead: the tip is at (2r, 0), the back corners are at (-2r, ±2r) and the
        // notch is at (-r, 0); draw rebuilds this shape each frame.
        arrowPath.moveTo(-1f*r, 0);
        arrowPath.lineTo(-2f*r,  2f*r);
        arrowPath.lineTo( 2f*r,  0);
        arrowPath.lineTo(-2f*r, -2f*r);
        arrowPath.close();
    }

    /**
     * Moves every point of target into an array and starts a SimplifyTask on it with result as the
     * list to fill. Because target is emptied, it then holds only points added later, and draw
     * paints result and target together. Does nothing when simplification is switched off or the
     * list has fewer than 3 points.
     */
    private void simplifyInBackground(Vector target, final Vector result) {
        if (simplifyOff) return;
        
        final int n = target.size();

        // minimum length OK?
        if (n < 3) return;

        final TrackOverlay overlay = this;

        // Worker and routine for simplifying a temporary copy of the track
        final Location[] trackCopy;
        // Locks the same list that addPoint and the drawing loops lock, so no point can be added
        // between the copy and the clear.
        synchronized (target) {
            trackCopy = (Location[]) target.toArray(new Location[target.size()]);
            target.clear();
        }

        // The count passed along with the array is the array's own length, since the array was
        // sized under the lock. The thread gets only the snapshot, not the live list.
        SimplifyTask simplifyThread = new SimplifyTask(overlay, trackCopy, result, trackCopy.length);
        simplifyThread.start();
    }

    public final void setOfflineMode(boolean newOfflineMode) {
        offlineMode = newOfflineMode;
        if (newOfflineMode) {
            // Switching to offline mode always zooms the map to level 9; switching back leaves the
            // zoom as it is.
            mapView.setZoom(9);
        }
    }

    public final void unfreeze() {
        frozen = false;
        // postInvalidate schedules a redraw and may be called from a thread other than the UI
        // thread.
        mapView.postInvalidate();
    }

    /**
     * Fits the map to the available data. In offline mode this is the elevation tiles on disk;
     * otherwise it is the stored bounds, or the GPS fix when no track or route exists.
     */
    public final void zoomToData() {

        // offline mode: zoom to the tile files, else to gps/track data
        if (offlineMode) {
            File dataDir = activity.getHgtFolder();
            File [] files = dataDir.listFiles();
            // An empty folder leaves the map unchanged.
            if (files.length == 0) return;
            double minLon = 180;
            double maxLon = -180;
            double minLat = 90;
            double maxLat = -90;
            for (int i = 0; i < files.length; i++) {
                // Tile names have a hemisphere letter, two latitude digits, an E/W letter and
                // three longitude digits; for example, S12W077 gives latitude -12 and longitude
                // -77. Each tile spans one degree north and east of that corner.
                String name = files[i].getName();
                if (!name.endsWith(".hgt.zip")) continue;
                String tile = name.replace(".hgt.zip", "");
                double lat = Integer.parseInt(tile.substring(1, 3));
                if (tile.substring(0, 1).equals("S")) lat = -lat;
                double lon2 = Integer.parseInt(tile.substring(4, 7));
                if (tile.substring(3, 4).equals("W")) lon2 = -lon2;
                double lon1 = lon2;
                lon2++;
                if (lon1 < minLon) minLon = lon1;
                if (lon2 > maxLon) maxLon = lon2;
                double lat1 = lat;
                double lat2 = lat+1;
                if (lat1 < minLat) minLat = lat1;
                if (lat2 > maxLat) maxLat = lat2;
            }
            // Adds half a degree of margin on every side around the union of tiles.
            mapView.zoomToBounds(minLat-0.5, minLon-0.5, maxLat+0.5, maxLon+0.5);
        } else {
            // With no points in any track or route list, the map flies to the GPS fix at zoom 15,
            // and nothing happens if there is no fix.
            if (track.isEmpty() && plannedRoute.isEmpty() && simplifiedTrack.isEmpty() && simplifiedPlannedRoute.isEmpty()) {
                if (gpsFix != null)
                    mapView.animateTo(gpsFix.getLatitude(), gpsFix.getLongitude(), 15, 0);
            } else {
                mapView.zoomToBounds(minLat, minLon, maxLat, maxLon);
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {

        // Cleared first, so any change made while drawing sets it again and causes a further
        // redraw.
        dirty = false;

        if (offlineMode) {
            double[] latBounds = new double[2];
            double[] lonBounds = new double[2];
            mapView.getBounds(latBounds, lonBounds);
            // The degree grid and tiles are drawn only when the view spans between 0.5 and 50
            // degrees of longitude.
            if (lonBounds[1]-lonBounds[0] < 0.5 || lonBounds[1]-lonBounds[0] > 50) {
                // only draw if between 0.5 and 50 deg in view
            } else {
                // The view edges are rounded to whole degrees and widened by one, e.g. longitudes
                // 10.3 to 12.8 give 9 to 14, so grid lines reach past the screen edges.
                int minLon = (int) Math.floor(lonBounds[0]+0.5)-1;
                int maxLon = (int) Math.floor(lonBounds[1]+0.5)+1;
                int minLat = (int) Math.floor(latBounds[0]+0.5)-1;
                int maxLat = (int) Math.floor(latBounds[1]+0.5)+1;

                // grid
                float [] f = new float[8*
                        (maxLat+1-minLat+maxLon+1-minLon)];
                Point p = new Point();
                int pos = 0;
                for (double lat = minLat; lat <= maxLat; lat+=1) {
                    mapView.latLonToPoint(lat, minLon, p);
                    f[pos++] = p.x;
                    f[pos++] = p.y;
                    mapView.latLonToPoint(lat, maxLon, p);
                    f[pos++] = p.x;
                    f[pos++] = p.y;
                }
                for (double lon = minLon; lon <= maxLon; lon+=1) {
                    mapView.latLonToPoint(minLat, lon, p);
                    f[pos++] = p.x;
                    f[pos++] = p.y;
                    mapView.latLonToPoint(maxLat, lon, p);
                    f[pos++] = p.x;
                    f[pos++] = p.y;
                }

                paint.setARGB(128, 32, 32, 32);
                // Thicker lines when zoomed in: 3 px below 10 degrees of span, 2 px below 20
                // degrees, and 1 px otherwise.
                if (lonBounds[1]-lonBounds[0] < 10)
                    paint.setStrokeWidth(3);
                else
                if (lonBounds[1]-lonBounds[0] < 20)
                    paint.setStrokeWidth(2);
                else
                    paint.setStrokeWidth(1);
                canvas.drawLines(f, 0, pos, paint);

                File dataDir = activity.getHgtFolder();
                File [] files = dataDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getName();
                    String tile = path.replace(".hgt.zip", "");
                    // replace changed the name only when it contained .hgt.zip, so only tile
                    // archives are outlined.
                    if (!tile.equals(path))
                        drawTile(canvas, tile, false);
                }
                // The selected tile is drawn last, on top, in red; an empty selection is skipped
                // inside drawTile.
                drawTile(canvas, activity.getSelectedHgtTile(), true);
            }
        }

        if (showCompass) {
            // The compass is centred on the map's pixel centre, with a radius of 40 % of the view
            // width and colours that depend on satellite mode.
            int w = mapView.getViewWidth();
            int hw = mapView.getMapPixelWidth()/2;
            int hh = mapView.getMapPixelHeight()/2;
            float r = w*0.4f;
            canvas.save();
            canvas.translate(hw, hh);
            if (mapView.isSatellite())
                paint.setARGB(64, 255, 255, 64);
            else
                paint.setARGB(32, 64, 64, 255);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(0, 0, r, paint);

            if (mapView.isSatellite())
                paint.setARGB(255, 255, 255, 255);
            else
                paint.setARGB(128, 0, 0, 0);
            float len = 0.75f*r;
            paint.setStrokeWidth(5);
            canvas.drawLine(-len, 0, len, 0, paint);
            canvas.drawLine(0, -len, 0, len, paint);
            // An offset of 0 puts each arrowhead at the end of its axis, so the four arrows point
            // outwards.
            drawArrow(canvas, 0, 0, -len,  0, 0);
            drawArrow(canvas, 0, 0,  len,  0, 0);
            drawArrow(canvas, 0, 0,  0, -len, 0);
            drawArrow(canvas, 0, 0,  0,  len, 0);

            if (mapView.isSatellite())
                paint.setARGB(255, 255, 255, 255);
            else
                paint.setARGB(192, 0, 0, 0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawCircle(0, 0, r, paint);

            int fs = w/18;
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(fs);
            // Each letter is drawn at the top of the circle, and a further 90 degree turn before
            // each one places N at the top, E (or O in German) on the right, S at the bottom and W
            // on the left.
            canvas.rotate(0f);
            canvas.drawText("N", 0, -r+fs, paint);
            canvas.rotate(90);
            if (activity.getLanguage().equals("Deutsch"))
                canvas.drawText("O", 0, -r+fs, paint);
            else
                canvas.drawText("E", 0, -r+fs, paint);
            canvas.rotate(90);
            canvas.drawText("S", 0, -r+fs, paint);
            canvas.rotate(90);
            canvas.drawText("W", 0, -r+fs, paint);
            canvas.restore();
        }


        // Rebuilt every frame so that a track width changed through setTrackWidth also resizes the
        // arrowheads.
        float r = trackWidth*1.1f;
        float scaleFactor = density/160f;
        r *= scaleFactor;

        arrowPath.rewind();
        arrowPath.moveTo(-1f*r, 0);
        arrowPath.lineTo(-2f*r,  2f*r);
        arrowPath.lineTo( 2f*r,  0);
        arrowPath.lineTo(-2f*r, -2f*r);
        arrowPath.close();

        // Draws a cross at every point of a 1/1200 degree (3 arc-second) lattice, but only from
        // zoom 10 upwards.
        if (showGrid && mapView.getZoom() >= 10) {
            double[] latBounds = new double[2];
            double[] lonBounds = new double[2];
            mapView.getBounds(latBounds, lonBounds);
            double minLon = lonBounds[0];
            double maxLon = lonBounds[1];
            double minLat = latBounds[0];
            double maxLat = latBounds[1];
            // Both values use integer division; for a 1080 px screen the cross half-size is 10 px
            // and the cutoff is 21 lattice steps.
            float cw = scaleBase/100;
            float lineCutoff = scaleBase/50;
            if (mapView.isSatellite())
                paint.setARGB(255, 255, 255, 200);
            else
                paint.setARGB(128, 64, 64, 64);
            paint.setStrokeWidth((int) (cw/2.5+0.5));
            double grid = 1.0/1200.0;
            // An empty or inverted view leaves the grid undrawn.
            if (maxLat <= minLat || maxLon <= minLon)
                ;
            else if ((maxLat-minLat)/grid < lineCutoff && (maxLon-minLon)/grid < 2*lineCutoff) {
                // The start is snapped to the nearest lattice point, e.g. minLon × 1200 = 12345.6
                // rounds to 12346/1200.
                double startLon = Math.floor(minLon*1200+0.5)/1200.0;
                double startLat = Math.floor(minLat*1200+0.5)/1200.0;
                // Eight floats per cross, two short lines, with two spare rows and columns to
                // allow for the snapped start.
                int count = 8*(int)((maxLat-startLat)/grid+2)*(int)((maxLon-startLon)/grid+2);
                float [] f = new float[count];
                Point p = new Point();
                int pos = 0;
                for (double lat = startLat; lat <= maxLat; lat+=grid)
                    for (double lon = startLon; lon <= maxLon; lon+=grid) {
                        mapView.latLonToPoint(lat, lon, p);
                        f[pos++] = p.x-cw;
                        f[pos++] = p.y;
                        f[pos++] = p.x+cw;
                        f[pos++] = p.y;
                        f[pos++] = p.x;
                        f[pos++] = p.y-cw;
                        f[pos++] = p.x;
                        f[pos++] = p.y+cw;
                    }
                canvas.drawLines(f, 0, pos, paint);
                if (gpsFix != null) {
                    // cross-hair at GPS position
                    double lat0 = gpsFix.getLatitude();
                    double lon0 = gpsFix.getLongitude();
                    // The red cross-hair marks the lattice point nearest the fix, not the fix
                    // itself.
                    lon0 = Math.floor(lon0*1200+0.5)/1200.0;
                    lat0 = Math.floor(lat0*1200+0.5)/1200.0;
                    mapView.latLonToPoint(lat0, lon0, p);
                    paint.setColor(Color.RED);
                    canvas.drawLine(p.x-cw, p.y, p.x+cw, p.y, paint);
                    canvas.drawLine(p.x, p.y-cw, p.x, p.y+cw, paint);
                }
            }
        }

        if (currentLocation != null) {
            if (positionIcon != null) {
                Point p = new Point();
                mapView.locationToPoint(currentLocation, p);
                drawIcon(canvas, p.x, p.y, positionIcon, true);
            } else {
                // drawDot reads markerRadius, so the field is briefly enlarged by a quarter and
                // then restored.
                float radsav = markerRadius;
                markerRadius = 1.25f*radsav;
                drawDot(canvas, currentLocation, 0x807080FF);
                markerRadius = radsav;
            }
        }

        if (targetLocation != null) {
            // The target is linked from the current fix, or from the last track point when no fix
            // exists.
            Location loc = (gpsFix != null ? gpsFix : lastFix);
            if (loc != null) {
                Point p1 = new Point();
                mapView.locationToPoint(loc, p1);
                Point p2 = new Point();
                mapView.locationToPoint(targetLocation, p2);
                double dist = Math.hypot(p1.x-p2.x, p1.y-p2.y);
                // The target dot appears only beyond 30 px from the start, and the line and arrow
                // only beyond 120 px.
                if (dist > 30) {
                    drawDot(canvas, targetLocation, 0xFF00C800);
                }
                if (dist > 120) {
                    paint.setColor(0xFF00C800);
                    paint.setStrokeWidth(5);
                    canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
                    // The arrow is pulled back two scaled marker radii from the target, so its tip
                    // stops before the target dot.
                    float rr = markerRadius*2;
                    float scaleFactor2 = density/160f;
                    rr *= scaleFactor2;
                    drawArrow(canvas, p1.x, p1.y, p2.x, p2.y, rr);
                }
            }
        }

        // Offline mode stops here after the fix dot, so no track, route, marker or POI is drawn.
        if (offlineMode) {
            if (gpsFix != null)
                drawDot(canvas, gpsFix, 0x80C80000);
            return;
        }

        // trackMode 1 uses the speed colour, 2 the pace colour, and any other value the track
        // colour.
        int finalTrackColor = trackColor;
        if (trackMode == 1) finalTrackColor = speedColor;
        if (trackMode == 2) finalTrackColor = paceColor;

        // current location
        if (gpsFix != null) {
            drawAccuracyCircle(canvas, gpsFix);
            drawDot(canvas, gpsFix, 0xFFF00000);
        }

        // planned route
        if (!simplifiedPlannedRoute.isEmpty()) {
            drawPolyline(canvas, simplifiedPlannedRoute, plannedColor, plannedWidth, false);
        }
        if (!plannedRoute.isEmpty()) {
            drawPolyline(canvas, plannedRoute, plannedColor, plannedWidth, false);
        }

        // real track
        if (showTrack && colorBySlope) {
            drawSlopeLine(canvas, simplifiedTrack);
            drawSlopeLine(canvas, track);
        } else if (showTrack) {
            if (!simplifiedTrack.isEmpty()) {
                drawPolyline(canvas, simplifiedTrack, finalTrackColor, trackWidth, false);
            }
            if (!track.isEmpty()) {
                // The live track gets an arrowhead at its last point only while there is no
                // current fix.
                drawPolyline(canvas, track, finalTrackColor, trackWidth, (gpsFix==null));
            }
        }
        if (showTrack && !history.isEmpty()) {
            // The history trail is drawn at half the track width.
            drawPolyline(canvas, history, finalTrackColor, trackWidth / 2, false);
        }
        if (showTrackPoints) {
            drawDots(canvas, simplifiedTrack, finalTrackColor);
            drawDots(canvas, track, finalTrackColor);
        }
        // the line from the last track point to the fix
        if (drawLine && lastFix != null && gpsFix != null) {
            Point p1 = new Point();
            Point p2 = new Point();
            mapView.locationToPoint(lastFix, p1);
            mapView.locationToPoint(gpsFix, p2);
            paint.setColor(finalTrackColor);
            paint.setStrokeWidth(2);
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
        }

        Location startPoint = null;
        if (!simplifiedTrack.isEmpty())
            startPoint = (Location) simplifiedTrack.firstElement();
        else if (!track.isEmpty())
            startPoint = (Location) track.firstElement();

        // drawDot returns at once when gpsFix is null.
        drawDot(canvas, gpsFix, 0x80C80000);
        Location lastPoint = null;
        if (!track.isEmpty())
            lastPoint = (Location) track.lastElement();
        else if (!simplifiedTrack.isEmpty())
            lastPoint = (Location) simplifiedTrack.lastElement();
        if (gpsFix != null)
            drawDot(canvas, gpsFix, 0x80C80000);
        else
            drawAccuracyCircle(canvas, lastPoint);

        // markers
        drawDots(canvas, markers, 0xFFFFFF80);

        // pois
        if (showLabels && poiIcon != null && mapView.getZoom() >= 10) {
            int fs = mapView.getViewHeight()/40;
            Iterator iterator = pois.iterator();
            Iterator iterator2 = poiNames.iterator();
            // The name iterator advances in step with the POI iterator, which relies on both lists
            // having the same length.
            while (iterator.hasNext()) {
                Location poi = (Location) iterator.next();
                String name = (String) iterator2.next();
                // POIs named Home, and any POI within 50 m of the current location, are skipped.
                if (name.equals("Home")) continue;
                if (currentLocation != null && currentLocation.distanceTo(poi) < 50) continue;
                Point p = new Point();
                mapView.locationToPoint(poi, p);
                drawIcon(canvas, p.x, p.y-10, poiIcon, false);
                if (mapView.getZoom() > 13) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(fs);
                    if (mapView.isSatellite())
                        paint.setColor(0xFFFFFF00);
                    else
                        paint.setColor(0xFF0000FF);
                    canvas.drawText(name, p.x+fs/2, p.y-fs/3, paint);
                }
            }
        }

        // extra points
        if (showExtraPoints) {
            drawDots(canvas, extraPoints, 0x6400C800);
        }

        // the heading sector: 60 degrees about the fix's bearing
        if (showSector && gpsFix != null && gpsFix.hasBearing()) {
            Point p = new Point();
            mapView.locationToPoint(gpsFix, p);
            // The wedge radius is eight marker radii converted to pixels.
            float rs = 8 * markerRadius * density / 160f;
            paint.setColor(0x40F00000);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(new RectF(p.x - rs, p.y - rs, p.x + rs, p.y + rs), gpsFix.getBearing() - 120, 60, true, paint);
        }

        // the altitude beside the fix, or beside the last track point
        Location altitudePoint = gpsFix != null ? gpsFix : lastFix;
        if (showAltitude && altitudePoint != null) {
            Point p = new Point();
            mapView.locationToPoint(altitudePoint, p);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(mapView.getViewHeight() / 40);
            paint.setColor(mapView.isSatellite() ? Color.WHITE : Color.BLACK);
            // The altitude is cut to whole metres and placed two marker radii to the right of the
            // point.
            canvas.drawText((int) altitudePoint.getAltitude() + " m", p.x + 2 * markerRadius * density / 160f, p.y, paint);
        }

        if (showScale) drawScale(canvas);
    }

    /**
     * A scale bar at the bottom left of the view: the longest 1, 2 or 5 times a power of ten
     * metres that fits a quarter of the view's width, at the latitude of the view's centre.
     */
    final void drawScale(Canvas canvas) {
        double[] lat = new double[2];
        double[] lon = new double[2];
        mapView.getBounds(lat, lon);
        // The value from pixelsToMeters(1f) divided by the cosine of the centre latitude is used
        // as pixels per metre.
        double pixelsPerMeter = mapView.pixelsToMeters(1f) / Math.cos(Math.toRadians((lat[0] + lat[1]) / 2));
        double fit = mapView.getViewWidth() / 4.0;
        // Nothing is drawn when the value is not positive (including NaN), or when even 1 m is
        // wider than a quarter of the view.
        if (!(pixelsPerMeter > 0) || pixelsPerMeter > fit) return;
        int meters = 1;
        while (meters * 10 * pixelsPerMeter <= fit) meters *= 10;
        if (meters * 5 * pixelsPerMeter <= fit) meters *= 5;
        else if (meters * 2 * pixelsPerMeter <= fit) meters *= 2;
        float len = (float) (meters * pixelsPerMeter);
        float x = mapView.getViewWidth() / 20f;
        float y = mapView.getViewHeight() * 0.95f;
        float tick = mapView.getViewHeight() / 80f;
        paint.setColor(mapView.isSatellite() ? Color.WHITE : Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density / 160f);
        canvas.drawLine(x, y, x + len, y, paint);
        canvas.drawLine(x, y, x, y - tick, paint);
        canvas.drawLine(x + len, y, x + len, y - tick, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(mapView.getViewHeight() / 40);
        // Integer division, so whole kilometres are shown from 1000 m up.
        canvas.drawText(meters >= 1000 ? meters / 1000 + " km" : meters + " m", x, y - 2 * tick, paint);
    }

    /**
     * Draws each step of the line in a colour from its slope: green downhill, yellow on the flat,
     * red uphill, each full from a 10 % grade.
     */
    final void drawSlopeLine(Canvas canvas, Vector list) {
        Point p0 = new Point();
        Point p1 = new Point();
        Location last = null;
        paint.setStrokeWidth((int) ((density/160f*trackWidth)+0.5f));
        paint.setStyle(Paint.Style.STROKE);
        // Locked like every other walk over a track list, so points are not added while the line
        // is being drawn.
        synchronized (list) {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Location next = (Location) iterator.next();
                mapView.locationToPoint(next, p1);
                if (last != null) {
                    float dist = last.distanceTo(next);
                    // Slope is rise over ground distance; two points at the same place count as
                    // flat instead of dividing by zero.
                    double slope = dist > 0 ? (next.getAltitude() - last.getAltitude()) / dist : 0;
                    // Hue 60 is yellow, and each 1 % of grade moves 6 degrees of hue: a +10 %
                    // grade gives 0 (red), -10 % gives 120 (green), and +5 % gives 30 (orange).
                    // Steeper grades are clamped.
                    float hue = (float) Math.max(0, Math.min(120, 60 - 600 * slope));
                    paint.setColor(Color.HSVToColor(new float[] {hue, 1f, 1f}));
                    canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);
                }
                last = next;
                // p0 keeps the previous projected point, because p1 is overwritten by the next
                // projection.
                p0.set(p1.x, p1.y);
            }
        }
    }

    public final void addMarker(Location location) {
        // Markers widen the bounds but never recentre the map.
        addPoint(markers, location, true, false);
        dirty = true;
    }

    public final void addExtraPoint(Location location) {
        addPoint(extraPoints, location, false, false);
        dirty = true;
    }

    public final void addPlannedPoint(Location location) {
        addPoint(plannedRoute, location, true, false);
        // Reaching the threshold moves the route's points to simplification, which empties
        // plannedRoute.
        if (simplifyThreshold > 0 && plannedRoute.size() >= simplifyThreshold)
            simplifyInBackground(plannedRoute, simplifiedPlannedRoute);
        dirty = true;
    }

    /**
     * Appends location to target, optionally widening the bounds and recentring the map. Every
     * list except pois is checked against its last element, so a point equal to it is dropped.
     * Skipping this check for pois keeps them aligned with poiNames, which addPoi has already
     * appended to.
     */
    public final void addPoint(Vector target, Location location, boolean updateBounds, boolean center) {
        // no dupes
        if (target != pois && !target.isEmpty()) {
            Location last = (Location) target.lastElement();
            if (location.equals(last)) return;
        }

        double lon = location.getLongitude();
        double lat = location.getLatitude();

        if (updateBounds) {
            if (lon < minLon) minLon = lon;
            if (lat < minLat) minLat = lat;
            if (lon > maxLon) maxLon = lon;
            if (lat > maxLat) maxLat = lat;
        }

        // Locked like the drawing loops and the simplification snapshot, so the list never changes
        // in the middle of an iteration.
        synchronized (target) {
            target.add(location);
        }

        // Recentres only when the caller asks, the map is not frozen and following is on. With the
        // compass shown the map is recentred without changing its rotation; otherwise it animates
        // to the pending rotation.
        if (!frozen && center && autoCenter) {
            float rotation = mapView.getPendingRotation();
            if (showCompass)
                mapView.setCenter(lat, lon);
            else
                mapView.animateTo(lat, lon, -1, rotation);
        }
    }

    public final void addTrackPoint(Location location) {
        if (location == null) return;
        // Adding a point clears the fix, so the fix dot and its accuracy circle disappear until
        // the next updateGps.
        lastFix = location;
        addPoint(track, location, true, true);
        gpsAccuracy = 0;
        gpsFix = null;
        // Threshold check after adding, so the point just added goes into the snapshot as well.
        if (simplifyThreshold > 0 && track.size() >= simplifyThreshold)
            simplifyInBackground(track, simplifiedTrack);
        dirty = true;
    }

    public final void addPoi(String name, Location location, boolean center) {
        // The name is added before the point; this order relies on addPoint never dropping a POI.
        poiNames.add(name);
        addPoint(pois, location, false, center);
    }

    public final void clearPlannedRoute() {
        plannedRoute.clear();
        simplifiedPlannedRoute.clear();
    }

    /**
     * Clears the recorded track, its markers and extra points and the fix, then resets the bounds;
     * the planned route and POIs stay.
     */
    public final void clearTrack() {
        gpsFix = null;
        lastFix = null;
        track.clear();
        simplifiedTrack.clear();
        markers.clear();
        extraPoints.clear();
        resetBounds();
    }

    public final void removeMarkers() {
        markers.clear();
    }

    public final void clearPois() {
        pois.clear();
        poiNames.clear();
    }

    public final void drawAccuracyCircle(Canvas canvas, Location location) {
        if (location == null) return;
        Point point = new Point();
        mapView.locationToPoint(location, point);
        // Converts the accuracy in metres to a pixel radius with the same cosine division as the
        // scale bar.
        float cr = (float) (mapView.pixelsToMeters((float) gpsAccuracy) / Math.cos(Math.toRadians(location.getLatitude())));
        // Circles under 12 px are not drawn, so a zero accuracy draws nothing.
        if (cr < 12) return; // don't draw if too small
        if (mapView.isSatellite())
            paint.setARGB(48, 255, 255, 96);
        else
            paint.setARGB(32, 96, 96, 255);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point.x, point.y, cr, paint);
        if (mapView.isSatellite())
            paint.setARGB(255, 255, 255, 96);
        else
            paint.setARGB(255, 96, 96, 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawCircle(point.x, point.y, cr, paint);
    }

    /**
     * Draws arrowPath rotated to point from (x1, y1) towards (x2, y2), placed a - yOffset along
     * that line, where a is the line's length. An offset of 0 puts it at the far end. For example,
     * (0, 0) to (-len, 0) gives an angle of 180 degrees and an arrowhead at (-len, 0) pointing
     * left. The colour is whatever the shared paint currently holds.
     */
    public final void drawArrow(Canvas canvas, float x1, float y1, float x2, float y2, float yOffset) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        double angle = Math.atan2(dy, dx);
        angle = angle*180/Math.PI;
        double a = Math.hypot(dx, dy);
        double b = a-yOffset;

        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(x1+(float)(b*dx/a), y1+(float)(b*dy/a));
        canvas.rotate((float) angle);
        canvas.drawPath(arrowPath, paint);
        canvas.restore();
    }

    /**
     * Draws the bitmap centred on (x, y), optionally through a colour matrix.
     */
    public final void drawIcon(Canvas canvas, int x, int y, Bitmap icon, boolean colorize) {
        int w = icon.getWidth();
        int h = icon.getHeight();
        float [] cfm;
        // On satellite maps the matrix scales red and green by 2.5 to brighten the icon. Otherwise
        // it removes red and green, keeps blue and sets alpha to 75 %, giving a translucent blue
        // icon.
        if (mapView.isSatellite())
            cfm = new float [] {
                    2.5f, 0, 0, 0, 0,
                    0, 2.5f, 0, 0, 0,
                    0, 0, 1f, 0, 0,
                    0, 0, 0, 1f, 0 };
        else
            cfm = new float [] {
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0, 1f, 0, 0,
                    0, 0, 0, .75f, 0 };
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(new ColorMatrix(cfm));
        Paint colorPaint = new Paint();
        colorPaint.setColorFilter(cf);
        if (colorize)
            canvas.drawBitmap(icon, x-w/2, y-h/2, colorPaint);
        else
            canvas.drawBitmap(icon, x-w/2, y-h/2, null);
    }

    /**
     * Builds one path through all points of list and strokes it. w is in density-independent
     * units, e.g. 5.5 at 240 dpi gives 8.25 + 0.5, truncated to 8 px. Consecutive points that land
     * on the same pixel add no segment.
     */
    public final void drawPolyline(Canvas canvas, Vector list, int color, float w, boolean arrowHead) {
        Location last = null;
        Point p0 = null;
        Point p1 = null;
        int width = (int) ((density/160f*w)+0.5f);

        linePath.rewind();

        synchronized (list) {
            // convert to screen position
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                last = (Location) iterator.next();
                p1 = new Point();
                mapView.locationToPoint(last, p1);
                if (p0 == null) {
                    linePath.moveTo(p1.x, p1.y);
                } else
                if (p1.x == p0.x && p1.y == p0.y) {
                    // no dupes
                } else {
                    linePath.lineTo(p1.x, p1.y);
                }
                // p0 is not updated on the last point, so afterwards it holds the second-to-last
                // point, and the arrowhead follows the final segment.
                if (iterator.hasNext()) p0 = p1;
            }
        }

        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);

        double[] ul = new double[2];
        double[] lr = new double[2];
        mapView.getBounds(lr, ul);

        canvas.drawPath(linePath, paint);

        // The arrowhead uses the colour this call has just set.
        if (arrowHead && p0 != null && p1 != null)
            drawArrow(canvas, p0.x, p0.y, p1.x, p1.y, 0);
    }

    /**
     * A filled circle of markerRadius in the given colour, with a 1 px outline that is white on
     * satellite maps and black otherwise; a null location draws nothing.
     */
    public final void drawDot(Canvas canvas, Location location, int color) {
        if (location == null) return;
        Point p = new Point();
        mapView.locationToPoint(location, p);
        int radius = (int) ((density/160f*markerRadius)+0.5f);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(p.x, p.y, radius, paint);

        if (mapView.isSatellite())
            paint.setColor(0xFFFFFFFF);
        else
            paint.setColor(0xFF000000);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(p.x, p.y, radius, paint);
    }

    /**
     * Like drawDot for a whole list, but on satellite maps the fill is white whatever colour is
     * passed, and the outline is always black.
     */
    public final void drawDots(Canvas canvas, Vector list, int color) {
        Point p = new Point();
        if (list.isEmpty()) return;
        int radius = (int) ((density/160f*markerRadius)+0.5f);
        synchronized (list) {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Location marker = (Location) iterator.next();
                mapView.locationToPoint(marker, p);

                paint.setStrokeWidth(2);
                if (mapView.isSatellite())
                    paint.setColor(0xFFFFFFFF);
                else
                    paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(p.x, p.y, radius, paint);

                paint.setColor(0xFF000000);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(p.x, p.y, radius, paint);
            }
        }
    }

    final void drawTile(Canvas canvas, String t, boolean selected) {
        // An empty name means no tile, so nothing is drawn.
        if (t.equals("")) return;
        double dLat, dLon;
        // Parses the same tile name layout as zoomToData; the outline runs around the one-degree
        // square from its south-west corner.
        dLat = Integer.parseInt(t.substring(1, 3));
        if (t.substring(0, 1).equals("S")) dLat = -dLat;
        dLon = Integer.parseInt(t.substring(4, 7));
        if (t.substring(3, 4).equals("W")) dLon = -dLon;

        Path path = new Path();
        Point p1, p2;
        p1 = new Point();
        mapView.latLonToPoint(dLat, dLon, p1);
        path.moveTo(p1.x, p1.y);
        p2 = new Point();
        mapView.latLonToPoint(dLat, dLon+1, p2);
        path.lineTo(p2.x, p2.y);
        // The tile's width in pixels, from its two southern corners, sets the label size (a
        // quarter of the width divided by 4.5 rather than 4).
        int w = p2.x-p1.x;
        p1 = new Point();
        mapView.latLonToPoint(dLat+1, dLon+1, p1);
        path.lineTo(p1.x, p1.y);
        mapView.latLonToPoint(dLat+1, dLon, p1);
        path.lineTo(p1.x, p1.y);
        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(100, 150, 150, 150);
        if (selected) paint.setARGB(128, 255, 0, 0);
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        canvas.drawPath(path, paint);

        Point c = new Point();
        mapView.latLonToPoint(dLat+0.5, dLon+0.5, c);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Worked example: a tile 450 px wide gets a 100 px label, centred on the tile's middle.
        paint.setTextSize((int)(w/4.5f));
        paint.setColor(Color.rgb(255, 255, 128));
        canvas.drawText(t, c.x, c.y, paint);
    }

    /**
     * Marks the overlay for redraw, moves a live track of over 100 points to simplification
     * whatever the threshold value (as long as it is positive), and then refits the map.
     */
    public final void refresh() {
        dirty = true;
        if (simplifyThreshold > 0 && track.size() > 100)
            simplifyInBackground(track, simplifiedTrack);
        zoomToData();
    }

    /**
     * Sets the same inverted start values as the constructor, so the next point added defines the
     * box.
     */
    public final void resetBounds() {
        minLon = 180;
        maxLon = -180;
        minLat = 90;
        maxLat = -90;
    }

    /**
     * Widens the bounds over every point of the lists that addPoint widens them for: the track,
     * the planned route (live and simplified parts) and the markers.
     */
    public final void updateBounds() {
        // Only widens the current box; call resetBounds first to shrink it to these points.
        Vector[] lists = {track, simplifiedTrack, plannedRoute, simplifiedPlannedRoute, markers};
        for (Vector list : lists) {
            synchronized (list) {
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    Location location = (Location) iterator.next();
                    double lon = location.getLongitude();
                    double lat = location.getLatitude();
                    if (lon < minLon) minLon = lon;
                    if (lat < minLat) minLat = lat;
                    if (lon > maxLon) maxLon = lon;
                    if (lat > maxLat) maxLat = lat;
                }
            }
        }
    }

    /**
     * Recentres on location whatever the autoCenter and frozen flags are, using the same compass
     * rule as addPoint.
     */
    public final void followLocation(Location location) {
        if (location == null) return;
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        float rotation = mapView.getPendingRotation();
        if (showCompass)
            mapView.setCenter(lat, lon);
        else
            mapView.animateTo(lat, lon, -1, rotation);
    }

    /**
     * Stores the fix and its accuracy, adds it to the history trail, and then either only requests
     * a redraw or recentres the map.
     */
    public final void updateGps(Location location, boolean isTracking) {
        if (location == null || mapView == null) return;
        this.gpsFix = location;
        gpsAccuracy = location.getAccuracy();
        if (trackHistory > 0) {
            synchronized (history) {
                history.add(location);
                // Drops the oldest fix once the trail is longer than trackHistory, so at most that
                // many fixes are kept.
                if (history.size() > trackHistory) history.remove(0);
            }
        }

        // When frozen or not following, only a redraw is requested.
        if (frozen || !autoCenter) {
            dirty = true;
            mapView.postInvalidate();
            return;
        }

        // With the compass shown the map recentres without turning; otherwise it animates while
        // keeping its current rotation.
        if (showCompass)
            mapView.setCenter(location.getLatitude(), location.getLongitude());
        else
            mapView.animateToCurrentRotation(location.getLatitude(), location.getLongitude(), -1);
    }

    public final void setPoiIcon(Bitmap icon) {
        poiIcon = icon;
    }

    public final boolean isFollowing() {
        return autoCenter;
    }

    public final void setAutoCenter(boolean autoCenter) {
        this.autoCenter = autoCenter;
    }

    public final void setShowExtraPoints(boolean showExtraPoints) {
        this.showExtraPoints = showExtraPoints;
    }

    public final void setPlannedColor(int color) {
        plannedColor = color;
    }

    public final void setPlannedWidth(int width) {
        // Half the given value, e.g. a setting of 16 gives a width of 8.
        plannedWidth = width * 0.5f;
    }

    public final void setMarkerSize(int size) {
        // Half the given size becomes the radius, e.g. a size of 12 gives a 6 dp radius.
        markerRadius = size * 0.5f;
    }

    public final void setShowCompass(boolean showCompass) {
        this.showCompass = showCompass;
    }

    public final void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public final void setOptimized(boolean optimized) {
        // An optimized setting of true turns simplification on.
        this.simplifyOff = !optimized;
    }

    public final void setSimplifyThreshold(int simplifyThreshold) {
        // A value of 0 or less stops the threshold check in addTrackPoint and addPlannedPoint;
        // refresh needs it positive as well.
        this.simplifyThreshold = simplifyThreshold;
    }

    public final void setAccuracyLimit(float accuracyLimit) {
        this.accuracyLimit = accuracyLimit;
    }

    public final void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public final void setTrackColor(int color) {
        this.trackColor = color;
    }

    public final void setTrackWidth(int width) {
        // Stored halved, like the planned width; draw applies it from the next frame, arrowheads
        // included.
        this.trackWidth = width * 0.5f;
    }

    public final void setShowTrack(boolean showTrack) {
        this.showTrack = showTrack;
        dirty = true;
    }

    public final void setShowTrackPoints(boolean showTrackPoints) {
        this.showTrackPoints = showTrackPoints;
        dirty = true;
    }

    public final void setShowScale(boolean showScale) {
        this.showScale = showScale;
        dirty = true;
    }

    public final void setShowSector(boolean showSector) {
        this.showSector = showSector;
        dirty = true;
    }

    public final void setShowAltitude(boolean showAltitude) {
        this.showAltitude = showAltitude;
    }

    public final void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
    }

    public final void setColorBySlope(boolean colorBySlope) {
        this.colorBySlope = colorBySlope;
    }

    public final void setTrackMode(int trackMode) {
        this.trackMode = trackMode;
    }

    public final void setPaceColor(int color) {
        this.paceColor = color;
    }

    public final void setSpeedColor(int color) {
        this.speedColor = color;
    }

    /** Keeps the last n fixes as a trail; 0 keeps none. */
    public final void setTrackHistory(int n) {
        this.trackHistory = n;
        // Lowering n trims the oldest fixes at once; n of 0 or less empties the trail.
        synchronized (history) {
            while (history.size() > n) history.remove(0);
        }
    }
    
    @Override
	public final boolean isActive() {
		// True when something changed since draw last ran.
		return dirty;
	}

	@Override
	public final void invalidate() {
		this.dirty = true;
	}

	public final void freeze() {
        // Only stops recentring; it does not request a redraw, unlike unfreeze.
        this.frozen = true;
    }

    public final void setTargetLocation(Location location) {
        // A null target removes the target line and dot.
        this.targetLocation = location;
    }

    public final void setCurrentLocation(Location location) {
        // A null location removes the current-location icon or dot.
        this.currentLocation = location;
    }

    public final void setPositionIcon(Bitmap icon) {
        // A null icon switches back to the enlarged-dot style.
        this.positionIcon = icon;
    }

    /** The next recentring keeps the map pointing north. */
    public final void resetBearing() {
        // Sets the rotation the next recentring animates to, without moving the map now.
        mapView.setPendingRotation(0f);
    }

    /** Recentres the map on the last GPS fix, if there is one. */
    public final void updatePosition() {
        // Does nothing when there is no current fix, since followLocation returns on null.
        followLocation(gpsFix);
    }
}
