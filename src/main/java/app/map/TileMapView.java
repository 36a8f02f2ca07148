/*
 * Renders a scrollable, zoomable, rotatable raster map as an Android view, with an optional layer
 * of radar tiles drawn over each map tile. onDraw fills an off-screen bitmap with a grid of square
 * tiles around the map centre, working in rings outward from the centre tile. It then draws that
 * bitmap shifted by the drag offset, the pinch scale, the rotation and the current animation step.
 * Each tile comes from a small in-memory ring cache, then from a file under the map folder, and
 * otherwise a background download is launched while a placeholder is drawn and redraws are
 * scheduled every 250 ms. animateTo stores per-frame deltas that onDraw uses up one frame at a
 * time, and the final frame commits the target zoom and centre. Several methods move the shared
 * projection to other zoom levels and restore it to zoom afterwards. Subclasses supply status,
 * attribution, toasts, gestures and the progress dialog.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.dialog.ProgressDialog;

import app.net.HttpDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TileMapView extends View {
    /**
     * MAP_NAMES, MAX_ZOOMS and URL_PATTERNS are parallel arrays that share one index. setMapSource
     * reads all three at the same position, and its loop bound of 11 equals their length, so
     * adding a map means extending all three arrays and that bound.
     */
    public static String[] MAP_NAMES = {
        "OSM Road","OSM Terrain","OSM Light","OSM Watercolor",
        "HERE Road","HERE Terrain","HERE Satellite",
        "GMap Road","GMap Terrain","GMap Satellite","XYZ Error"};

    /**
     * Highest zoom for each map index; applyZoom clamps to it and zoomToBounds starts its search
     * from it.
     */
    public static int[] MAX_ZOOMS = {19,17,19,19,20,20,18,20,20,20,20};

    /**
     * Each pattern is filled by formatSafe with a server character and then zoom, x and y, in that
     * order. downloadTiles picks the server character from the tile position and the map name
     * prefix.
     */
    public static String[] URL_PATTERNS = {
        "https://%c.tile.openstreetmap.org/%d/%d/%d.png",
        "https://%c.tile.opentopomap.org:443/%d/%d/%d.png",
        "https://%c.basemaps.cartocdn.com/light_all/%d/%d/%d.png",
        "https://stamen-tiles-%c.a.ssl.fastly.net/watercolor/%d/%d/%d.png",
        "https://%c.base.maps.ls.hereapi.com/maptile/2.1/maptile/newest/normal.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
        "https://%c.aerial.maps.ls.hereapi.com/maptile/2.1/maptile/newest/terrain.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
        "https://%c.aerial.maps.ls.hereapi.com/maptile/2.1/maptile/newest/hybrid.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
        "https://mt%c.google.com/vt?lyrs=m&hl=de&z=%d&x=%d&y=%d",
        "https://mt%c.google.com/vt?lyrs=p&hl=de&z=%d&x=%d&y=%d",
        "https://mt%c.google.com/vt?lyrs=y&hl=de&z=%d&x=%d&y=%d",
        "https://%c.base.maps.ls.hereapi.com/maptile/2.1/maptile/newest/normal.day/%d/%d/%d/256/png"};

    /**
     * Off-screen RGB_565 buffer holding tilesX by tilesY tiles. It is rebuilt in onDraw and copied
     * to the screen by drawMap; tileCanvas draws into it.
     */
    Bitmap tileBitmap;
    Canvas tileCanvas;
    Paint paint;
    /**
     * loadTile stops starting downloads once loadCount is above 1500; drawTile shows it on
     * placeholders when debug is on.
     */
    int measuredWidth, loadCount=0;

    String userAgent=null;
    /**
     * animSteps is the frame count of the running animation and is 0 when idle; animStep is the
     * frame that onDraw is drawing next.
     */
    int animSteps=0, animStep=0;
    /**
     * Holds the current rotation about the view centre; onTouchEvent uses it to map touch points
     * into the map's orientation.
     */
    Matrix matrix = new Matrix();
    /**
     * scale and scaleStep drive the zoom animation; offsetX/offsetY are the drag offset in pixels
     * from downX/downY; lastX, lastY and lastTouchTime feed the fling velocity in pixels per
     * millisecond.
     */
    float scale=1, scaleStep=0, rotationStep=0, downX, downY,
        offsetX=0, offsetY=0, lastX, lastY, flingVelX, flingVelY;
    int animTargetZoom=-1;
    /**
     * stepDeltaX holds the latitude change per frame and stepDeltaY the longitude change;
     * stepMoveX/stepMoveY hold the matching screen pixel change per frame.
     */
    double stepDeltaX=0, stepDeltaY=0;
    float stepMoveX=0, stepMoveY=0;
    /**
     * Runs once, after a draw that has no animation running or at the last frame of an animation,
     * and is then cleared.
     */
    Runnable pendingAction=null;

    boolean flinging;
    boolean showDebug=false;
    Context context;
    long lastTouchTime;

    Handler handler = new Handler();

    /**
     * Records the last buffer rebuild. Setting lastTileX/lastTileY to 0 makes the next onDraw see
     * a changed tile origin and rebuild, unless the grid origin really is tile 0,0.
     */
    double lastDrawCenterX=0;
    long lastTileX=0, lastTileY=0;
    /**
     * Ring caches sized to one grid of tiles; radar entries use negated keys.
     */
    BitmapCache tileBuffer=null, radarBuffer=null;
    AtomicInteger
        activeDownloads = new AtomicInteger(0);
    Overlay overlay;
    /**
     * Grid size in tiles; onSizeChanged briefly reuses tilesX as a pixel size before
     * updateTileBuffers sets it.
     */
    int tilesX, tilesY, threadCount = 0;
    float zoomScale=1;
    /**
     * tileSize is the tile's edge in projection world pixels and tileScreenSize its edge in the
     * buffer. onSizeChanged and drawMap keep the two equal.
     */
    int tileSize=512, tileScreenSize=512, zoom=15, maxZoom=18;

    /**
     * drawOffsetX/drawOffsetY place the buffer relative to the centred position. pendingTiles
     * counts tiles that were missing in the last rebuild. tilesTotal is tilesX*tilesY, doubled
     * while radar is shown.
     */
    int drawOffsetX=0, drawOffsetY=0, tilesTotal=0, pendingTiles=0, viewWidth=-1,
        viewHeight=-1, bitmapWidth=-1, bitmapHeight=-1;
    /**
     * The canvas is rotated by the negative of rotation; pendingRotation is only stored and read
     * back.
     */
    float rotation = 0, pendingRotation = 0; // in degrees

    /**
     * Converts latitude/longitude to world pixels and tile indices at the projection's current
     * zoom.
     */
    TileProjection projection;
    double centerLat, centerLon;

    // Map Setup
    int deletedFiles = 0, mapIndex = 0;
    /**
     * tileFolder is mapFolder/mapSource, and each tile is stored there as zoom/x.y.png.
     */
    String mapSource="", tileUrlTemplate="", tileFolder="";
    File mapFolder;

    // Radar Setup
    String radarUrl = "";
    /**
     * radarTileSize, radarColor and radarSmooth are put into the radar URL built in drawTile.
     */
    int radarTileSize = 256;
    int radarColor = 2;
    int radarSmooth = 1;
    /**
     * When false, loadTile serves only cached or stored tiles and starts no downloads.
     */
    boolean downloadEnabled = true;

    // Status
    boolean showRadar = false;
    /**
     * radarTimestamp is in Unix seconds and radarTimeLabel is its HH:mm text. radarFrame 0 is the
     * current frame; negative values mean playback, as isRadarRewinding reports.
     */
    String radarTimeLabel = "";
    long radarTimestamp = 0;
    int radarFrame = 0;
    int zoomFrames = 13;
 
    /**
     * The order matters: mapFolder must be assigned before setMapSource, which builds tileFolder
     * from it, and the projection must exist before any zoom change.
     */
    public TileMapView(Context acontext, String mapSource, File mapFolder)
    {
        super(acontext);
        new Timer();
        logDebug("MyMapView: init");
        context = acontext;
        // A null source falls back to the first map name, so the later null check always passes.
        if (mapSource == null) mapSource = MAP_NAMES[0];
        if (mapFolder == null) mapFolder = context.getFilesDir();
        userAgent = null;
        loadCount = 0;
        this.mapFolder = mapFolder;

        radarUrl = "https://tilecache.rainviewer.com/v2/radar/";

        logDebug("MapView: create maps_folder");
        // mkdir creates only the last folder level; the parent must already exist.
        if (!this.mapFolder.exists()) this.mapFolder.mkdir();

        // A .nomedia file tells the Android media scanner to skip the tile images in this folder.
        File nomediaFile = new File(this.mapFolder, ".nomedia");
        if( !nomediaFile.exists() )
        {
            try { nomediaFile.createNewFile(); } catch( IOException e1 ) {}
        }

        logDebug("MapView: clean up");
        new MapTask(this, 1).launch();

        // Starting position. tileSize is still 512 here; onSizeChanged rescales it once the view
        // has a size.
        zoom = 10;
        centerLat = 49.555;
        centerLon = 6.823;
        projection = new TileProjection(tileSize);
        projection.setZoom(zoom);
        downloadEnabled = true;
        setBackgroundColor(Color.rgb(180, 180, 180));
        // setMapSource calls setZoom(10), which is a no-op for the zoom because zoom already
        // equals 10, but it still posts a redraw.
        if (mapSource != null)
            setMapSource(mapSource);

        // Use For Drawing
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(1);
    }

    /**
     * Depth-first, so each folder is empty by the time it is deleted. listFiles gives null for a
     * plain file, which then just gets deleted.
     */
    static void deleteRecursive(File fd) {
        File[] files = fd.listFiles();
        if (files != null)
        for (File child : files)
            deleteRecursive(child);
        fd.delete();
    }

    /**
     * Returns a tile bitmap from the ring cache or from disk, or null after possibly starting a
     * download. Tile indices outside the world return null. A null result makes drawTile draw a
     * placeholder and count a pending tile, which schedules later redraws.
     */
    final Bitmap loadTile(String template, String folderBase, int z,
            long x, long y, BitmapCache buffer, boolean is_radar )
    {
        if( x < 0 || x >= projection.getTileCount() ) return null;
        if( y < 0 || y >= projection.getTileCount() ) return null;

        String address;
        File root;

        // The file name is x.y.png inside a folder named after the zoom, for example tile 5,3 at
        // zoom 10 is folderBase/10/5.3.png.
        address = formatSafe("%d.%d.png", x, y);
        root = new File(folderBase + "/" + z );
        File tileFile = new File(root, address);
        // Creates the zoom folder up front so a download started below has a place to write.
        root.mkdirs();

        // Packs y into the high bits: x=5, y=3 gives 3*2^30+5 = 3221225477. Keys are distinct
        // while x stays below 2^30. Radar keys are negated, which keeps them apart from map keys.
        long mapKey = (y << 30) + x;
        if( is_radar ) mapKey = -mapKey;
        Bitmap bmp = null;

        // Use buffer if available for tile
        if( buffer != null && buffer.tailIndex >= tilesTotal / 2 )
        {
            buffer.count += 1;
            for (int i = 0; i < buffer.bitmaps.length; i++)
            {
                int j = (buffer.headIndex + i) % buffer.bitmaps.length;
                bmp = buffer.bitmaps[j];
                if( bmp == null ) break;
                if( buffer.keys[j] == mapKey ) break;
                bmp = null;
            }
            if( bmp != null ) buffer.version += 1;
            if( bmp != null ) return bmp;
        }

        long curTime = System.currentTimeMillis();

        if( tileFile.exists() )
        {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes only the bounds first, so files that are not 256 by 256 pixels are rejected
            // without decoding their pixels.
            opt.inJustDecodeBounds = true;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(tileFile.getPath(), opt);
            if( opt.outWidth == 256 && opt.outHeight == 256 )
            {
                opt.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(tileFile.getPath(), opt);
            }

            // Undecodable or wrong-sized files are deleted unless modified within the last 100 ms.
            // The missing file then makes a later pass download the tile again.
            if( bmp == null )
            {
                logDebug("Decode Failed\n"+tileFile.getPath());
                if( tileFile.lastModified() < curTime-100 )
                    tileFile.delete();
            }
        }

        if( bmp != null )
        {
            if( buffer != null )
            {
                // Inserts by moving headIndex one slot back with wraparound, for example from 0 to
                // 34 when there are 35 slots. The bitmap previously in that slot, which is the
                // oldest once the ring is full, is recycled. tailIndex counts filled slots up to
                // the array length.
                buffer.headIndex -= 1;
                if( buffer.headIndex < 0 )
                    buffer.headIndex = buffer.bitmaps.length - 1;
                Bitmap oldBmp = buffer.bitmaps[buffer.headIndex];
                if( oldBmp != null ) oldBmp.recycle();
                buffer.keys[buffer.headIndex] = mapKey;
                buffer.bitmaps[buffer.headIndex] = bmp;
                if( buffer.tailIndex < buffer.bitmaps.length )
                    buffer.tailIndex += 1;
            }
            return bmp;
        }

        if( !downloadEnabled ) return null;

        // Download
        if( activeDownloads.get() > 32 ) return null;
        if( loadCount > 1500 ) return null;

        // The download runs as a task; the caller draws a placeholder now and picks the file up
        // from disk on a later redraw.
        new TileDownloadTask(this, tileFile, is_radar, template, z, x, y).launch();

        return null;
    }

    /**
     * Multiplies by world width in pixels divided by the equatorial circumference in metres. At a
     * world width of 512 pixels, an input of 40075016.686 gives 512.
     */
    public final float pixelsToMeters(float rad)
    {
        return (float) (rad * projection.mWorldSize/4.0075016686E07);
    }

    /**
     * For each zoom in z1..z2 inclusive, counts the files in tileFolder/z whose x.y name falls
     * inside the tile range of the visible bounds. A name such as 12.34.png gives x=12 and y=34.
     * Names without a dot or without .png are skipped.
     */
    public final long countCachedTiles(int z1, int z2) {
        double[] lon = new double[2];
        double[] lat = new double[2];
        getBounds(lat, lon);

        long tot = 0;
        for( int z = z1; z <= z2; z++ )
        {
            projection.setZoom(z);
            long x1 = projection.lonToTileX(lon[0]);
            long x2 = projection.lonToTileX(lon[1]);
            // The top latitude, lat[1], gives the smaller y because tile rows grow southward.
            long y1 = projection.latToTileY(lat[1]);
            long y2 = projection.latToTileY(lat[0]);
            File folder = new File(tileFolder+
                    formatSafe("/%d",z));
            if( !folder.exists() ) continue;
            File[] list = folder.listFiles();
            for( File entry : list )
            {
                String name = entry.getName();
                int num1 = name.indexOf(".");
                int num2 = name.indexOf(".png");
                if( num1 == -1 || num2 == -1) continue;
                long x = Integer.parseInt(name.substring(0,num1));
                long y = Integer.parseInt(name.substring(num1+1,num2));
                if( x < x1 || x > x2 ) continue;
                if( y < y1 || y > y2 ) continue;
                tot += 1;
            }
        }

        // Restores the drawing zoom that the loop moved through.
        projection.setZoom(zoom);
        return tot;
    }

    /**
     * Sums the tile rectangle of the visible bounds for each zoom in z1..z2. For example, x from
     * 10 to 12 and y from 5 to 6 gives 3*2 = 6 tiles for that level.
     */
    public final long countTotalTiles( int z1, int z2 ) {
        double[] lon = new double[2];
        double[] lat = new double[2];
        getBounds(lat,lon);

        long tot = 0;
        for (int z = z1; z <= z2; z++)
        {
            projection.setZoom(z);
            long x1 = projection.lonToTileX(lon[0]);
            long x2 = projection.lonToTileX(lon[1]);
            long y1 = projection.latToTileY(lat[1]);
            long y2 = projection.latToTileY(lat[0]);
            tot += (y2 - y1 + 1) * (x2 - x1 + 1);
        }
        projection.setZoom(zoom);
        return tot;
    }

    /**
     * Coordinates outside ±180 longitude or ±85 latitude are ignored without any change or redraw.
     */
    public final void setCenter(double lat, double lon)
    {
        if( lon < -180 ) return;
        if( lon > 180 ) return;
        if( lat < -85 ) return;
        if( lat > 85 ) return;
        centerLat = lat;
        centerLon = lon;
        postInvalidate();
    }

    /**
     * Removes .thr and .tag files under the new folder, then re-applies the map source so
     * tileFolder points into the new folder.
     */
    public final void setMapFolder(File aFolder)
    {
        mapFolder = aFolder;
        showToast( aFolder.getPath() );
        deleteStaleFiles(mapFolder);
        setMapSource(mapSource);
    }

    public final void setOverlay(Overlay overlay)
    {
        this.overlay = overlay;
        postInvalidate();
    }

    /**
     * Rounds the current Unix time, minus 60 seconds, down to a 600-second boundary, then adds
     * index steps of 600. For time 1000000 this gives 999940 rounded to 999600; index -2 gives
     * 998400.
     */
    public final void setRadarOffset(int index)
    {
        long time = System.currentTimeMillis() / 1000;
        time = ((time - 60) / 600) * 600;
        time = time + index * 600;
        radarTimestamp = time;
        radarTimeLabel = (String) DateFormat.format("HH:mm",
            new Date(radarTimestamp * 1000));
        radarFrame = index;
    }

    /**
     * Does nothing if the state is unchanged. Enabling doubles tilesTotal because each cell then
     * loads a map tile and a radar tile, selects the current frame, and jumps to zoom 6, clamped
     * by maxZoom. Resetting lastTileX/lastTileY forces a buffer rebuild.
     */
    public final void setRadarEnabled(boolean enabled)
    {
        if( enabled == showRadar ) return;
        if( !enabled && radarFrame != 0 )
            showToast("Animation canceled.");
        if( enabled )
        {
            tilesTotal = tilesX * 2 * tilesY;
            setRadarOffset(0);
            applyZoom(6);
        }
        else tilesTotal = tilesX * tilesY;
        showRadar = enabled;
        lastTileX = lastTileY = 0;
        postInvalidate();
    }

    /**
     * Unknown names fall back to index 0. The tile cache is cleared because its keys do not
     * include the map source.
     */
    public final void setMapSource(String source)
    {
        int idx = -1;
        for( int i = 0; i < 11; i++ )
        {
            if( source.equals(MAP_NAMES[i]) ) idx = i;
        }
        if( idx == -1 ) idx = 0;
        mapSource = MAP_NAMES[idx];
        tileUrlTemplate = URL_PATTERNS[idx];
        maxZoom = MAX_ZOOMS[idx];
        tileFolder = mapFolder.getPath() + "/" + mapSource;
        if( tileBuffer != null ) tileBuffer.recycleAll();
        threadCount = 0;
        lastTileX = lastTileY = 0;
        // If the zoom is unchanged, setZoom leaves the zoom and caches as they are and only posts
        // the redraw.
        setZoom(zoom);
    }

    public final void setUserAgent(String userAgent)
    {
        logDebug("MapView: user_agent = " + userAgent);
        this.userAgent = userAgent;
    }

    /**
     * Returns early when the buffer's pixel size is unchanged, keeping the caches and bitmap.
     * Otherwise both caches are rebuilt with one grid's worth of slots, counted before the radar
     * doubling. For example, a 5 by 7 grid of 256-pixel tiles gives a 1280 by 1792 bitmap and 35
     * slots per cache, with tilesTotal 70 while radar is on.
     */
    final void updateTileBuffers(int xTiles, int yTiles)
    {
        tilesX = xTiles;
        tilesY = yTiles;

        int newW = tileScreenSize * xTiles;
        int newH = tileScreenSize * yTiles;
        if( newW == bitmapWidth && newH == bitmapHeight ) return;

        bitmapWidth = newW;
        bitmapHeight = newH;
        tilesTotal = tilesX * tilesY;
        tileBuffer = new BitmapCache(this, tilesTotal);
        radarBuffer = new BitmapCache(this, tilesTotal);
        if( showRadar ) tilesTotal *= 2;

        if( tileBitmap != null ) tileBitmap.recycle();
        tileBitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.RGB_565);
        tileCanvas = new Canvas(tileBitmap);

        if( overlay != null ) overlay.invalidate();
        invalidate();
    }

    public final void setZoom(int newZoom)
    {
        applyZoom( newZoom );
        postInvalidate();
    }

    /**
     * Runs the zoom change as a task rather than applying it directly.
     */
    public final void animateZoom( int newZoom )
    {
        new ZoomAnimationTask(this, newZoom).launch();
    }

    /**
     * Returns every animation field to idle. animTargetZoom is set to zoom so that a later
     * applyZoom(animTargetZoom) changes nothing.
     */
    public final void resetAnimation()
    {
        animSteps = 0;
        animStep = 0;
        offsetX = offsetY = 0;
        scale = 1;
        scaleStep = 0;
        rotationStep = 0;
        animTargetZoom = zoom;
    }

    /**
     * Clamps to 0..maxZoom. Both caches are cleared on a real change because cache keys hold no
     * zoom. It does not redraw; callers post the invalidate.
     */
    public final void applyZoom( int z )
    {
        if( z < 0 ) z = 0;
        if( z > maxZoom ) z = maxZoom;
        if( z == zoom ) return;
        if( tileBuffer != null ) tileBuffer.recycleAll();
        if( radarBuffer != null ) radarBuffer.recycleAll();
        zoom = z;
        projection.setZoom(zoom);
    }

    /**
     * Sets up a frame-by-frame move, zoom and rotation that onDraw carries out. It refuses while
     * the view has no size, a drag, pinch scale or fling is active, or an animation is already
     * running.
     */
    public final void animateTo( double toLat, double toLon, int target_zoom, float toRot )
    {
        if( viewWidth <= 0 || viewHeight <= 0) return;
        if( offsetX != 0 || offsetY != 0 ) return;
        if( zoomScale != 1 || scale != 1 ) return;
        if( flinging ) return;
        if( animStep > 0 ) return;

        int speedX = 25;
        int speedZ = 5; // degrees.
        int dz = 0;
        if( target_zoom != -1 ) dz = target_zoom - zoom;

        lastTileX = lastTileY = 0;

        // Start at low resolution to avoid loading lots of tiles
        if( dz > 1 )
        {
            applyZoom( zoom + dz - 1 );
            dz = 1;
        }
        if( dz < -1 )
        {
            applyZoom( zoom + dz + 1 );
            dz = -1;
        }

        double fromLat = centerLat, fromLon = centerLon;
        stepDeltaX = toLat - fromLat;
        stepDeltaY = toLon - fromLon;

        // If steps would be very large, jump instead
        double fromX = projection.lonToPixelX(fromLon);
        double fromY = projection.latToPixelY(fromLat);
        double toX = projection.lonToPixelX(toLon);
        double toY = projection.latToPixelY(toLat);
        double moveDist = Math.hypot(toX - fromX, toY - fromY);

        stepMoveX = (float) (toX - fromX);
        stepMoveY = (float) (toY - fromY);
        double midDist = 1000;
        // Long moves jump the centre and animate only the last 1000 pixels. For a 5000-pixel move,
        // part1=0.8 moves the centre 80 percent of the way, and the remaining deltas are scaled by
        // 0.2.
        if( moveDist > midDist )
        {
            double part1 = (moveDist - midDist) / moveDist;
            centerLat = fromLat + stepDeltaX * part1;
            centerLon = fromLon + stepDeltaY * part1;
            double part2 = 1 - part1;
            stepDeltaX *= part2;
            stepDeltaY *= part2;
            stepMoveX *= part2;
            stepMoveY *= part2;
            moveDist = midDist;
        }

        int steps = 0;
        // Takes the shorter way round: going from 350 to 10 degrees gives -340, which becomes +20.
        float rotDist = toRot - rotation;
        if( rotDist > 180 ) rotDist -= 360;
        if( rotDist < -180 ) rotDist += 360;
        if( dz == 0 && moveDist < 5 && Math.abs(rotDist) < 1 ) return; // Nothing to do


        // Get number of steps
        steps = (int) (moveDist / speedX);
        int steps2 = (int) (rotDist / speedZ + 0.5f);
        if( steps2 > steps ) steps = steps2;

        // Zoom animations take 20 frames; pans are clamped to 10..50 frames.
        if( dz != 0 )
        {
            // Zoom Animation
            steps = 20;
        }
        else
        {
            // Pan Animation
            if( steps > 50 ) steps = 50;
            if( steps < 10 ) steps = 10;
        }

        // Save Parameters
        animSteps = steps;
        animStep = 0;
        rotationStep = rotDist / steps;

        scaleStep = 0;
        scale = 1;
        animTargetZoom = zoom;
        // Over the frames, scale rises from 1 to 2 when zooming in and falls from 1 to 0.5 when
        // zooming out. The real zoom change waits for the last frame.
        if( dz > 0 ) // zoom in
        {
            scaleStep = 1.0f / steps;
            animTargetZoom = zoom + 1;
        }
        if( dz < 0 ) // zoom out
        {
            scaleStep = (-0.5f) / steps;
            animTargetZoom = zoom - 1;
        }

        stepDeltaX /= steps;
        stepDeltaY /= steps;
        stepMoveX /= steps;
        stepMoveY /= steps;

        postInvalidate();
    }

    /**
     * Walks subfolders recursively and deletes only files ending in .thr or .tag, adding each one
     * to deletedFiles.
     */
    final void deleteStaleFiles( File aFolder )
    {
        File[] files = aFolder.listFiles();
        if( files == null ) return;
        for( File entry : files )
        {
            if( entry.isDirectory() )
            {
                deleteStaleFiles(entry);
                continue;
            }
            String name = entry.getName();
            if( name.endsWith(".thr") ||
                name.endsWith(".tag"))
            {
                entry.delete();
                deletedFiles += 1;
            }
        }
    }

    /**
     * Sets radarFrame to minus zoomFrames, which marks rewinding. The dialog's maximum counts
     * every frame's grid, for example 13*5*7 = 455 tiles. getProgress must be overridden to return
     * a dialog, because the base version returns null.
     */
    public final void startRadarPlayback()
    {
        setRadarEnabled(true);
        radarFrame = -zoomFrames;
        updateStatus();
        ProgressDialog pdlg = getProgress();
        pdlg.setColor(Color.LTGRAY);
        pdlg.setStyle(1);
        pdlg.setMessage("%d / %d  Tiles");
        pdlg.setMax(zoomFrames * tilesX * tilesY);
        pdlg.setProgress(0);
        pdlg.setOnCancelListener(new DownloadCancelListener(this, pdlg));
        new BulkDownloadTask( this, pdlg ).launch();
    }

    /**
     * Returns to the current radar frame and forces a buffer rebuild.
     */
    public final void stopRadarPlayback()
    {
        showToast("Animation stopped.");
        setRadarOffset(0);
        lastTileX = lastTileY = 0;
        postInvalidate();
        updateStatus();
    }

    /**
     * Downloads, one at a time, every missing tile of the visible area at the given zoom. The zoom
     * parameter hides the field, so the projection is restored from this.zoom at the end. The
     * first shouldContinueDownload call passes the zoom and requested maximum, and its result is
     * ignored.
     */
    public final void downloadTiles(int zoom, int maxNum)
    {
        double lon[] = new double[2];
        double lat[] = new double[2];

        getBounds(lat, lon);
        shouldContinueDownload(zoom, maxNum);
        projection.setZoom(zoom);

        long x1 = projection.lonToTileX(lon[0]);
        long x2 = projection.lonToTileX(lon[1]);
        long y1 = projection.latToTileY(lat[1]);
        long y2 = projection.latToTileY(lat[0]);
        // Clamps the tile range to the world so no request is made for indices that do not exist.
        if( x1 < 0 ) x1 = 0;
        if( x2 >= projection.getTileCount() ) x2 = projection.getTileCount() - 1;
        if( y1 < 0 ) y1 = 0;
        if( y2 >= projection.getTileCount() ) y2 = projection.getTileCount() - 1;

        int exit = 0;
        int count = 0;

        for( long x = x1; x <= x2; x++ )
        {
            if( exit != 0 ) break;
            for( long y = y1; y <= y2; y++ )
            {
                // Get Parameters
                String address = formatSafe("%d/%d.%d.png",zoom,x,y);
                // Spreads requests over servers by x+y. For x=5, y=3: letters give 8%3=2, which is
                // 'c'; names starting with GMap give '0'; names starting with HERE or XYZ give
                // '1'.
                char server = (char) ((x + y) % 3 + 'a');
                if( mapSource.startsWith("GMap") ) server = (char) ((x + y) % 4 + '0');
                if( mapSource.startsWith("HERE") ) server = (char) ((x + y) % 4 + '1');
                if( mapSource.startsWith("XYZ") )  server = (char) ((x + y) % 4 + '1');
                String url = formatSafe(tileUrlTemplate, server, zoom, x, y);
                File tileFile = new File(tileFolder + "/" + address);

                // File exists?
                if( tileFile.exists() ) continue;

                // Get File
                tileFile.getParentFile().mkdirs();

                HttpDownloader dl = new HttpDownloader(url, 10000);
                if( dl.downloadTo(tileFile) ) count += 1;

                // Activate Cancel Action
                if( !shouldContinueDownload(-1, count) )
                {
                    showStatus("stopped", Color.BLACK);
                    exit = 1;
                    break;
                }
            }
        }

        projection.setZoom(this.zoom);
    }

    /**
     * Gives view pixels with the map centre at the view centre, rounded half up. It does not
     * account for rotation, drag offset or scale.
     */
    public final void latLonToPoint(double lat, double lon, Point loc)
    {
        double orgX = projection.lonToPixelX(centerLon);
        double orgY = projection.latToPixelY(centerLat);
        double x = projection.lonToPixelX(lon) - (orgX - viewWidth / 2);
        double y = projection.latToPixelY(lat) - (orgY - viewHeight / 2);
        loc.x = (int) (x + 0.5);
        loc.y = (int) (y + 0.5);
    }

    /**
     * If drawing the buffer throws, the tile size is reduced by 128, for example from 512 to 384.
     * The projection's size fields and the buffers are then rebuilt to match, and a full tile
     * rebuild is forced on the next draw.
     */
    final void drawMap(Canvas canvas, float left, float top)
    {
        boolean drawn = false;
        try
        {
            canvas.drawBitmap(tileBitmap, left+drawOffsetX, top+drawOffsetY, null);
            drawn = true;
        }
        catch( Exception e ) {}
        if( drawn ) return;

        // Drawing failed: shrink the tiles and rebuild the buffers
        int x = tilesX, y = tilesY;
        tileScreenSize = (tileSize -= 128);
        showToast( formatSafe(
            "Resize Map: %d x %d x %d", x, y, tileSize ) );

        projection.mTileSize = tileSize;
        // World width is the tile size times 2 to the power of the zoom.
        projection.mWorldSize = (long) tileSize << projection.mZoom;
        projection.mMaxIndex = ((long) 1 << projection.mZoom) - 1;
        updateTileBuffers(x,y);
        lastTileX = lastTileY = 0;
    }

    /**
     * Keeps the default measurement and only records the width.
     */
    @Override protected final void onMeasure(
        int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * The status text follows a fixed priority: pinch scale, animation scale, radar, loading
     * progress, then the plain zoom. The attribution depends on radar mode and on the map name
     * prefix.
     */
    final void updateStatus()
    {
        double curZoom = zoom;

        int color = 0xff303030;
        int bgcolor = 0xffc40000; // Red

        String attribution;
        int attributionColor;
        if( showRadar )
        {
            attribution = " http://rainviewer.com ";
            attributionColor = bgcolor;
        }
        else
        {
            if( mapSource.startsWith("OSM") )
                attribution = "© OSM Contributors";
            else if( mapSource.startsWith("GMap") )
                attribution = "© Google";
            else if( mapSource.startsWith("HERE") )
                attribution = "LOGO:HERE";
            else attribution = "";
            attributionColor = 0xff303030;
        }

        String status;
        if( zoomScale != 1 )
        {
            // Fractional zoom is log2 of the scale plus the zoom. A zoomScale of 1.5 at zoom 10
            // gives 10.58.
            double zoomFactor = Math.log( zoomScale ) / Math.log(2) + curZoom;
            status = mapSource + formatSafe("  %.2f", zoomFactor);
        }
        else
        if( scale != 1 )
        {
            // An animation scale of 2 at zoom 10 gives 10.99, which %.1f shows as 11.0.
            double zoomFactor = Math.log( scale ) / Math.log(2) - 0.01 + curZoom;
            status = mapSource + formatSafe("  %.1f", zoomFactor);
        }
        else
        if( showRadar )
        {
            color = 0xff303030;
            // The radar label turns red whenever a frame other than the current one is shown.
            if( radarFrame != 0 ) color = bgcolor;
            status = "Radar  " + radarTimeLabel;
        }
        else
        if( pendingTiles > 0 )
        {
            status = formatSafe("Loading  %d / %d", pendingTiles, tilesTotal);
        }
        else
        {
            int ior = (int) (curZoom + 0.5);
            status = mapSource + formatSafe("  %d ", ior);
        }
        showStatus(status,color);
        showAttribution(attribution,attributionColor);
    }

    /**
     * Inverse of latLonToPoint: turns a view pixel into latitude/longitude, again without rotation
     * or drag offset.
     */
    public final Location getLocationAt(int x, int y)
    {
        double orgX = projection.lonToPixelX(centerLon);
        double orgY = projection.latToPixelY(centerLat);
        double lon = projection.pixelXToLon(orgX - viewWidth / 2 + x);
        double lat = projection.pixelYToLat(orgY - viewHeight / 2 + y);

        Location loc = new Location("map");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }

    /**
     * Draws at the view centre: a circle with radius 1/60 of the width, and four lines running
     * from the circle past the view edges. The label beside it comes from getCrosshairText for the
     * point under the crosshair, with the drag offset taken into account.
     */
    final void drawCrosshair(Canvas canvas)
    {
        paint.setStyle(Paint.Style.STROKE);
        if( isSatellite() ) paint.setColor(0xffffff80);
        else paint.setColor(0xff777777);

        float cx = viewWidth / 2;
        float cy = viewHeight / 2;
        float r = viewWidth / 60;

        canvas.save();
        canvas.translate(cx, cy);
        paint.setStrokeWidth(viewWidth / 640f);
        canvas.drawCircle(0, 0, r, paint);
        canvas.drawLine(-viewWidth, 0, -r, 0, paint);
        canvas.drawLine(r, 0, viewWidth, 0, paint);
        canvas.drawLine(0, -viewHeight, 0, -r, paint);
        canvas.drawLine(0, r, 0, viewHeight, paint);

        double x = projection.lonToPixelX(centerLon);
        double y = projection.latToPixelY(centerLat);
        // The offset is subtracted because dragging the map right brings a point further left
        // under the centre.
        double lat = projection.pixelYToLat(y - offsetY);
        double lon = projection.pixelXToLon(x - offsetX);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        if( isSatellite() ) paint.setColor(Color.rgb(255, 255, 128));
        else paint.setColor(0xff000000);
        String text = getCrosshairText(lat, lon);
        if( text != null )
            canvas.drawText(text, r + 2, -(r + 2), paint);


        canvas.restore();
    }

    /**
     * Fills index 0 with the bottom latitude and left longitude, and index 1 with top and right.
     * Both arrays need at least two entries. Rotation is not considered.
     */
    public final void getBounds(double[] latdeg, double[] londeg)
    {
        double orgX = projection.lonToPixelX(centerLon);
        double orgY = projection.latToPixelY(centerLat);
        londeg[0] = projection.pixelXToLon(orgX - viewWidth / 2); // left
        londeg[1] = projection.pixelXToLon(orgX + viewWidth / 2); // right
        latdeg[0] = projection.pixelYToLat(orgY + viewHeight / 2); // bottom
        latdeg[1] = projection.pixelYToLat(orgY - viewHeight / 2); // top
    }

    /**
     * Draws grid cell dx,dy, whose tile is the grid origin xx,yy plus the cell. Cells outside the
     * grid or the world are skipped. A missing tile becomes a placeholder showing the map name,
     * the z/x/y address and the latitude/longitude of the tile's top-left corner.
     */
    final void drawTile(Canvas canvas, long xx, long yy, int dx, int dy)
    {
        if( dx < 0 || dx >= tilesX ) return;
        if( dy < 0 || dy >= tilesY ) return;
        long x = xx + dx;
        long y = yy + dy;
        if( x < 0 || x >= projection.getTileCount() ) return;
        if( y < 0 || y >= projection.getTileCount() ) return;

        int w = tileScreenSize;
        int h = tileScreenSize;
        int curZoom = zoom;
        String template = tileUrlTemplate;
        String folder = tileFolder;
        BitmapCache buffer = tileBuffer;

        int ty = dy*h, tx = dx*w;

        Bitmap mapTile = loadTile(template,folder,curZoom,x,y,buffer,false);
        if( mapTile != null )
        {
            canvas.drawBitmap(mapTile, null, new Rect(tx, ty, tx + w, ty+h), null);
            if( tileBuffer == null ) mapTile.recycle();
        }
        else
        {
            pendingTiles += 1;
            paint.setColor(0xffdddddd);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(tx, ty, tx + tileSize+1, ty+tileSize+1, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffdddddd);
            double lon = projection.pixelXToLon(projection.mTileSize * x);
            double lat = projection.pixelYToLat(projection.mTileSize * y);
            String address = formatSafe("%d/%d/%d", zoom, x, y);
            int fontSize = tileSize / 10;
            int tx2 = tx+tileSize/2, ty2 = ty + tileSize / 2 - fontSize / 2;
            String hts = formatSafe("%.6f", lat);
            String hgs = formatSafe("%.6f", lon);
            canvas.drawText(mapSource, tx2, ty2-fontSize, paint);
            canvas.drawText(address, tx2, ty2, paint);
            canvas.drawText(hts, tx2, ty2+fontSize, paint);
            canvas.drawText(hgs, tx2, ty2+fontSize*2, paint);
            if( showDebug && loadCount > 0 )
            {
                ty2 += fontSize*3;
                String loads = "[ " + loadCount + " ]";
                canvas.drawText(loads, tx2, ty2, paint);
            }
        }

        // Draw Radar
        if( showRadar )
        {
            long xx2 = x, yy2 = y;
            w = tileScreenSize;
            h = tileScreenSize;
            tx = dx*w;
            ty = dy*h;
            // The radar cache is bypassed whenever a non-current frame is shown, and rewinding
            // frames are recycled right after drawing. Each timestamp gets its own folder, so
            // every frame's tiles are stored apart.
            BitmapCache buf2 = radarBuffer;
            if( radarFrame != 0 ) buf2 = null;
            template = radarUrl + radarTimestamp +
                "/" + radarTileSize + "/%d/%d/%d/" +
                radarColor + "/" + radarSmooth + "_0.png";
            folder = mapFolder.getPath()+"/Radar/"+radarTimestamp;
            mapTile = loadTile(template,folder,zoom,xx2,yy2,buf2,true);
            if( mapTile != null )
            {
                canvas.drawBitmap(mapTile, null, new Rect(tx, ty, tx + w, ty+h), null);
                if( radarBuffer == null || radarFrame < 0 ) mapTile.recycle();
            }
            else
            {
                pendingTiles += 1;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                String address = formatSafe("%d/%d", xx2, yy2);
                int tx2 = tx+tileSize/2, ty2 = ty + tileSize / 2;
                canvas.drawText(address, tx2, ty2, paint);
            }
        }
    }

    /**
     * Commits the drag into the centre and stops any fling. The offset is negated because the
     * content moved with the finger.
     */
    final void resetOffsets()
    {
        panBy(-offsetX,-offsetY);
        offsetX = offsetY = 0;
        flingVelX = 0;
        flingVelY = 0;
        flinging = false;
    }

    public final void zoomIn()
    {
        resetAnimation();
        animateTo(centerLat, centerLon, zoom + 1, rotation);
    }

    /**
     * Each frame may rebuild the tile buffer, then draws it with drag, pinch and rotation. If an
     * animation is running, it draws one animation frame on top, advances the frame, and on the
     * last frame commits zoom, centre and rotation.
     */
    @Override
    protected final void onDraw(Canvas canvas0)
    {
        updateStatus();

        // Calculating Tile Parameters
        double orgX = projection.lonToPixelX(centerLon);
        double orgY = projection.latToPixelY(centerLat);
        // Picks the grid origin so the centre tile sits in the middle cell. For even grid sizes
        // the origin moves one tile right or down when the centre lies in the second half of its
        // tile. With tilesX=4 and centre tile 100, the origin is 98, or 99 if the centre is in the
        // right half of tile 100.
        long x = projection.lonToTileX(centerLon) - tilesX / 2;
        long y = projection.latToTileY(centerLat) - tilesY / 2;
        if( tilesX % 2 == 0 && orgX % tileSize > tileSize / 2 ) x += 1;
        if( tilesY % 2 == 0 && orgY % tileSize > tileSize / 2 ) y += 1;
        int left = (int) (x * tileSize  - (orgX - bitmapWidth / 2));
        int top  = (int) (y * tileSize - (orgY - bitmapHeight/ 2));

        // Check if Draw is really needed
        drawOffsetX = left;
        drawOffsetY = top;
        boolean needBuildBuffer = true;
        if( pendingTiles == 0 && orgX == lastDrawCenterX && orgX == lastDrawCenterX &&
            x == lastTileX && y == lastTileY ) needBuildBuffer = false;

        boolean isZooming = scaleStep > 0;
        boolean dragging = offsetX != 0 || offsetY != 0 || flinging;
        boolean overlayReady = overlay != null && overlay.isActive();

        // Rebuilds only when something changed or the overlay is active. Rebuilding is skipped
        // during drags, flings and animations, so the frozen buffer is shifted instead.
        if( (needBuildBuffer || overlayReady) && !dragging && animStep <= 0 )
        {
            // Rebuild map tiles in buffer
            Canvas mapCanvas = tileCanvas;
            mapCanvas.drawColor(Color.rgb(165,165,165));
            paint.setStrokeWidth(viewWidth/640f);
            paint.setTextAlign(Paint.Align.CENTER);

            lastTileX = x;
            lastTileY = y;
            lastDrawCenterX = orgX;

            // Load tiles sorted by distance to center
            int dx = tilesX / 2, dy = tilesY / 2;
            pendingTiles = 0;
            drawTile(mapCanvas, x, y, dx, dy);
            // Draws the centre tile, then square rings of side 3, 5, 7 and so on, so nearer tiles
            // are requested first. Each side draws r-1 cells, which covers each corner once. For a
            // 5 by 7 grid the last ring has side 7, and its cells outside the five columns are
            // dropped by drawTile.
            for (int r = 3; r <= tilesX || r <= tilesY; r += 2)
            {
                dx -= 1;
                dy -= 1;
                for (int i = 0, i2 = r - 1; i < i2; i++)
                {
                    drawTile(mapCanvas, x, y, dx + i, dy);
                    drawTile(mapCanvas, x, y, dx + i2, dy + i);
                    drawTile(mapCanvas, x, y, dx + i2 - i, dy + i2);
                    drawTile(mapCanvas, x, y, dx, dy + i2 -  i);
                }
            }

            if( overlay != null )
            {
                mapCanvas.save();
                // The overlay draws in view coordinates; the buffer is wider and higher than the
                // view by the margin tiles and is drawn at the view's centre shifted by drawOffset.
                mapCanvas.translate((bitmapWidth - viewWidth) / 2 - drawOffsetX, (bitmapHeight - viewHeight) / 2 - drawOffsetY);
                overlay.draw(mapCanvas);
                mapCanvas.restore();
            }

            updateStatus();
        }
        else
        {
            // Status Bar
            updateStatus();
        }

        // Draw Map
        float bw = bitmapWidth * zoomScale;
        float bh = bitmapHeight * zoomScale;
        float left2 = (viewWidth - bw) / 2 + offsetX;
        float top2 = (viewHeight - bh) / 2 + offsetY;
        Canvas canvas = canvas0;
        canvas.save();
        canvas.rotate( -rotation, viewWidth/2, viewHeight/2 );
        canvas.scale( zoomScale, zoomScale, left2, top2 );
        canvas.drawColor(Color.rgb(180, 180, 180)); // FillStyle
        drawMap(canvas, left2, top2);
        canvas.restore();
        // Draw Crosshair
        drawCrosshair(canvas);

        // Redraw while tiles are still loading
        if( pendingTiles > 0 && offsetX == 0 && offsetY == 0 )
        {
            postInvalidateDelayed(250);
        }

        // Draw animation
        if( animSteps == 0 )
        {
            if( pendingAction != null )
            {
                pendingAction.run();
                pendingAction = null;
            }
            return;
        }

        // The animation frame is drawn over the normal one. Its pixel shift per frame is stepMove
        // times the frame number, doubled when zooming in and halved when zooming out.
        float amw = bitmapWidth * scale;
        float amh = bitmapHeight * scale;
        float aleft = (viewWidth - amw) / 2;
        float atop = (viewHeight - amh) / 2;
        float f;
        // Apply Zoom
        if( scaleStep < 0 )
        {
            // Zoom out
            aleft -= animStep * 0.5f * stepMoveX;
            f = animStep * 0.5f;
            atop -= f * stepMoveY;
        }
        else if( scaleStep > 0 )
        {
            // Zoom in
            aleft -= animStep * 2 * stepMoveX;
            atop -= animStep * 2 * stepMoveY;
        }
        else
        {
            // Pan
            aleft -= animStep * stepMoveX;
            atop -= animStep * stepMoveY;
        }
        canvas.save();
        canvas.rotate( -rotation, viewWidth/2, viewHeight/2 );
        canvas.scale( scale, scale, aleft, atop );
        canvas.drawColor(Color.rgb(180, 180, 180)); // FillStyle
        drawMap( canvas, aleft, atop);
        canvas.restore();
        // Draw Crosshair
        drawCrosshair(canvas);

        scale += scaleStep;
        // Rotation is added only from the second frame on. Frames 1..animSteps therefore add
        // rotationStep exactly animSteps times, which totals rotDist.
        if( animStep > 0 )
        {
            rotation += rotationStep;
        }
        animStep += 1;

        // The final step is reached one frame after the step count
        if( animStep == animSteps + 1 )
        {
            applyZoom(animTargetZoom);
            matrix.setRotate(rotation, viewWidth/2, viewHeight/2);
            centerLat += animSteps * stepDeltaX;
            centerLon += animSteps * stepDeltaY;
            resetAnimation();
            if( pendingAction != null )
            {
                pendingAction.run();
                pendingAction = null;
            }
        }

        // Keeps the animation running by asking for the next frame.
        invalidate();
    }

    /**
     * Ignores zero sizes. tilesX is used here as a scratch value: the width in 128-pixel units,
     * rounded, minus 2, at least 2, times 128, gives the tile pixel size. A width of 1080 gives
     * (8.94 truncated to 8) minus 2 = 6, which is 768 pixels. A width of 300 gives 256.
     * updateTileBuffers then sets the real grid, 3 by 5 below 350 pixels wide, otherwise 5 by 7.
     */
    @Override protected final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        if( newWidth == 0 || newHeight == 0 ) return;
        viewWidth = newWidth;
        viewHeight = newHeight;
        tilesX = (int)(newWidth / 128f + 0.5f) - 2;
        if( tilesX < 2 ) tilesX = 2;
        tilesX *= 128;
        tileScreenSize = tilesX;
        tileSize = tileScreenSize;
        projection.mTileSize = tilesX;
        projection.mWorldSize = tilesX << projection.mZoom;
        projection.mMaxIndex = ((long) 1 << projection.mZoom) - 1;
        if (newWidth < 350) updateTileBuffers(3, 5);
        else updateTileBuffers(5, 7);
        paint.setTextSize(viewHeight/30);
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Rotates the touch point by the map rotation so the drag offsets are in the map's
        // orientation. The subclass's gesture handler gets the event first.
        float[] point = new float[]{event.getX(), event.getY()};
        matrix.mapPoints(point);
        event.setLocation(point[0], point[1]);
        if (handleGesture(event)) return true;
        float x = event.getX();
        float y = event.getY();

        switch(event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A new touch first commits any previous drag or fling.
            resetOffsets();
            long now = event.getEventTime();
            downX = x;
            downY = y;
            lastTouchTime = now;
            lastX = x;
            lastY = y;
            break;

        case MotionEvent.ACTION_MOVE:
            long dt;
            now = event.getEventTime();
            float dx = x - lastX;
            float dy = y - lastY;
            dt = now - lastTouchTime;
            // Velocity is updated only when time has passed and the finger moved more than one
            // pixel, which avoids division by zero and jitter.
            if (dt > 0)
                if (Math.hypot(dx, dy) > 1)
                {
                    flingVelX = dx / dt;
                    flingVelY = dy / dt;
                    lastTouchTime = now;
                    lastX = x;
                    lastY = y;
                }
            if( offsetX == 0 && offsetY == 0 )
                onPanStart();
            offsetX = x - downX;
            offsetY = y - downY;
            invalidate();
            break;

        case MotionEvent.ACTION_UP:
            now = event.getEventTime();
            float speed = (float) Math.hypot(flingVelX, flingVelY);
            float dist = (float) Math.hypot(offsetX, offsetY);
            float MAX_FLING = 7.5f;
            // The speed is capped at 7.5 pixels per millisecond while keeping its direction: a
            // velocity of (9,12) has speed 15 and is halved to (4.5,6). The threshold test below
            // uses the uncapped speed.
            if (speed > MAX_FLING)
            {
                flingVelX *= MAX_FLING / speed;
                flingVelY *= MAX_FLING / speed;
            }
            // Slow or short drags are committed at once. Otherwise the velocity is multiplied by 7
            // and a fling task is launched.
            if( speed < 0.5 || dist < 10 )
            {
                if (offsetX != 0 || offsetY != 0)
                    onPanEnd();
                panBy(-offsetX, -offsetY);
                offsetX = 0;
                offsetY = 0;
                invalidate();
            }
            else
            {
                flinging = true;
                flingVelX *= 7f;
                flingVelY *= 7f;
                new MapTask(this, 0).launch();
            }
            break;
        }
        return true;
    }

    /**
     * Shifts the centre by a pixel delta at the current zoom.
     */
    private void panBy(float coarseDx, float coarseDy)
    {
        double x = projection.lonToPixelX(centerLon) + coarseDx;
        double y = projection.latToPixelY(centerLat) + coarseDy;
        centerLon = projection.pixelXToLon(x);
        centerLat = projection.pixelYToLat(y);
    }

    public final void zoomOut()
    {
        resetAnimation();
        animateTo(centerLat, centerLon, zoom - 1, rotation);
    }

    /**
     * Centres on the box and widens it to at least 0.001 degrees in each direction, so a single
     * point gives lat1 and lat2 0.0005 either side. A box with every coordinate within 0.001 of
     * zero gets zoom 2.
     */
    public final void zoomToBounds(double minlat, double minlon, double maxlat, double maxlon)
    {
        double coarsex = (minlon + maxlon)/2;
        double coarsey = (minlat + maxlat)/2;
        double lat1 = coarsey - 0.0005;
        if( !(minlat > lat1) ) lat1 = minlat;
        double lat2 = coarsey + 0.0005;
        if( !(maxlat < lat2) ) lat2 = maxlat;
        double lon1 = coarsex - 0.0005;
        if( !(minlon > lon1) ) lon1 = minlon;
        double lon2 = coarsex + 0.0005;
        if( !(maxlon < lon2) ) lon2 = maxlon;

        int newZoom;
        if( Math.abs(lon1) < 0.001 &&
            Math.abs(lon2) < 0.001 &&
            Math.abs(lat1) < 0.001 &&
            Math.abs(lat2) < 0.001 )
        {
            newZoom = 2;
        }
        else
        {
            // The box must fit into 90 percent of the view. If the view has no size yet, 90
            // percent of the display width and 70 percent of its height are used.
            double screenX = viewWidth * 0.9;
            double screenY = viewHeight * 0.9;
            if( screenX == 0 || screenY == 0 )
            {
                Display display;
                WindowManager wm = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
                display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                screenX = 0.9 * size.x;
                screenY = 0.7 * size.y;
            }

            // Searches from maxZoom down and stops at the first zoom where the box fits. If none
            // fits, newZoom ends at 0. The projection is restored after the search.
            for (newZoom = maxZoom; newZoom > 0; newZoom--)
            {
                projection.setZoom(newZoom);
                double x1 = projection.lonToPixelX(lon1);
                double x2 = projection.lonToPixelX(lon2);
                double y1 = projection.latToPixelY(lat2);
                double y2 = projection.latToPixelY(lat1);

                if (x2-x1 < screenX && y2-y1 < screenY) break;
            }
            projection.setZoom(zoom);
        }

        animateTo(coarsey, coarsex, newZoom, 0);
    }

    /**
     * A null location leaves the point unchanged.
     */
    public final void locationToPoint(Location location, Point loc) {
        if (location != null)
            latLonToPoint(location.getLatitude(), location.getLongitude(), loc);
    }

    @Override
    public final float getRotation()
    {
        return rotation;
    }

    /**
     * Overrides the View rotation: the map is rotated when drawn, and the view itself is not.
     * Changes are ignored while an animation is running, and the touch matrix is kept in step.
     */
    @Override
    public final void setRotation(float rotation)
    {
        if( animStep > 0 ) return;
        this.rotation = rotation;
        matrix.setRotate(rotation, viewWidth/2, viewHeight/2);
        postInvalidate();
    }

    /**
     * Puts the latitude in pt[0] and the longitude in pt[1] for the point under the centre,
     * including any drag offset.
     */
    public final void getPanPosition(double[] pt)
    {
        double orgX = projection.lonToPixelX(centerLon);
        double orgY = projection.latToPixelY(centerLat);
        pt[0] = projection.pixelYToLat(orgY - offsetY);
        pt[1] = projection.pixelXToLon(orgX - offsetX);
    }

    /**
     * Buffer statistics are filled slots, misses and hits.
     */
    public final String getDebugInfo()
    {
        String info = "tiles: " + tilesTotal;
        info += "  threads: " + threadCount;
        if (tileBuffer != null) {
            BitmapCache bc = tileBuffer;

            int notHit = bc.count - bc.version;
            String stats = formatSafe("%d/%d/%d",
                bc.tailIndex, notHit, bc.version);
            info += "  buffer: " + stats;
        }
        return info;
    }

    /**
     * Formats with Locale.US so decimal points and digits do not depend on the device locale. A
     * format exception gives an empty string.
     */
    static String formatSafe(String pat, Object...args)
    {
        String res = "";
        try
        {
            res = String.format(Locale.US, pat, args);
        }
        catch( Exception e ) {}
        return res;
    }

    public final int getTilesX() { return tilesX; }
    public final int getTilesY() { return tilesY; }
    public final int getTileSize() { return tileSize; }
    public final String getMapSource() { return mapSource; }
    public final int getZoom() { return zoom; }
    /**
     * Only the exact name GMap Satellite counts; it switches the crosshair colours.
     */
    public final boolean isSatellite() { return mapSource.equals("GMap Satellite"); }
    public ProgressDialog getProgress() { return null; }
    public final boolean isRadarRewinding() { return radarFrame < 0; }
    public final void setPostDrawAction(Runnable runnable) { pendingAction = runnable; }
    public final void setDebugEnabled(boolean enabled) { showDebug = enabled; }

    /**
     * Stored only while no animation frame has been drawn.
     */
    public final void setPendingRotation(float rotDeg)
    {
        if( animStep == 0 ) pendingRotation = rotDeg;
    }

    public final void rotateTo( float rotDeg )
    {
        // Delegate
        animateTo( centerLat, centerLon, zoom, rotDeg );
    }

    public abstract boolean handleGesture(MotionEvent event);
    public abstract void showStatus(String text, int color);
    public abstract void showAttribution(String text, int color);
    public void onPanStart() {};
    public void onPanEnd() {};
    public final void setDownloadEnabled(boolean enabled) { downloadEnabled = enabled; }
    /**
     * Pinch scale used by onDraw and updateStatus; animateTo refuses to start while it is not 1.
     */
    public final void setScale(float value) { zoomScale = value; }
    public final void animateToCurrentRotation( double lat, double lon, int zoom )
    {
        // Delegate
        animateTo( lat, lon, zoom, rotation );
    }

    /**
     * Download hook: returning false from a per-tile call ends downloadTiles.
     */
    public boolean shouldContinueDownload(int zoom, int maxNum)
    {
        return true;
    }

    /**
     * A null result draws no crosshair label.
     */
    public String getCrosshairText(double lat, double lon)
    {
        return null;
    }

    public void logDebug(String text)
    {
    }

    public abstract void showToast(String text);

    public final int getMapPixelHeight() {return bitmapHeight;}
    public final int getMapPixelWidth() {return bitmapWidth;}
    public final float getPendingRotation() {return pendingRotation;}
    public final int getViewHeight() {return viewHeight;}
    public final int getViewWidth() {return viewWidth;}
    public final int getMaxZoom() {return maxZoom;}
    public final boolean isShowingRadar() {return showRadar;}
}
