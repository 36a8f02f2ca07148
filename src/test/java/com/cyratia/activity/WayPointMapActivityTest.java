package com.cyratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.CustomDialogFragment;
import app.map.TileMapView;

import com.cyratia.stracks.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.MapTileServer;

/**
 * The waypoint map, started with the extras sTracksBasic sends: tiles from the stand-in tile
 * server cached under the maps folder, a missing tile, drag, zoom, layer switch, SRTM altitude,
 * geocoder search and Apply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WayPointMapActivityTest.SearchGeocoder.class)
public class WayPointMapActivityTest {
	/**
	 * Robolectric's ShadowGeocoder answers only the listener form of getFromLocationName; the app
	 * calls the blocking form, which on SDK 33+ waits for a geocoding service that isn't there.
	 * This shadow answers the blocking form with the addresses a test sets.
	 */
	@Implements(android.location.Geocoder.class)
	public static class SearchGeocoder {
		/**
		 * Static so every Geocoder instance answers alike; it starts empty, and subList is capped
		 * at the list's size.
		 */
		public static List<Address> found = java.util.Collections.emptyList();
		public static String query;

		/**
		 * Reports a geocoder present so the app goes on to search.
		 */
		@Implementation
		protected static boolean isPresent() { return true; }

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			query = name;
			return found.subList(0, Math.min(max, found.size()));
		}
	}

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two distinct opaque colours, so one pixel tells which layer's tile was drawn.
	 */
	static final int OSM = 0xff20a040, TOPO = 0xff2060c0;
	/**
	 * The test overwrites entries of the static URL_PATTERNS; tearDown copies them back so later
	 * tests do not point at a closed server.
	 */
	final String[] savedPatterns = TileMapView.URL_PATTERNS.clone();
	MapTileServer server;
	File maps;
	WayPointMapActivity activity;

	@After public void tearDown() {
		System.arraycopy(savedPatterns, 0, TileMapView.URL_PATTERNS, 0, savedPatterns.length);
		if (server != null) server.close();
	}

	/**
	 * Web Mercator tile index. Lon 6.5 at z 12 gives 186.5 / 360 * 4096 = 2121.96, so tile 2121.
	 */
	static long tileX(double lon, int z) { return (long) Math.floor((lon + 180) / 360 * (1 << z)); }
	static long tileY(double lat, int z) {
		double r = Math.toRadians(lat);
		return (long) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
	}
	/**
	 * Inverses that give a tile's west and north edges; x + 0.5 gives the tile's middle.
	 */
	static double tileLon(double x, int z) { return x / (1 << z) * 360 - 180; }
	static double tileLat(double y, int z) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / (1 << z))))); }

	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Fills <root>/<layer>/<z>/<x>/<y>.png around the point, leaving out the skip tile. */
	static void fill(File root, String layer, int color, double lat, double lon, int z, String skip) throws Exception {
		// Serves an 11 x 11 block of tiles around the point, enough for the drag and the zoom
		// steps.
		byte[] data = png(color);
		long cx = tileX(lon, z), cy = tileY(lat, z);
		for (long x = cx - 5; x <= cx + 5; x++)
			for (long y = cy - 5; y <= cy + 5; y++) {
				if ((z + "/" + x + "/" + y).equals(skip)) continue;
				File f = new File(root, layer + "/" + z + "/" + x + "/" + y + ".png");
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), data);
			}
	}

	/** An SRTM3 tile N49E006 of one height everywhere. */
	static void srtmTile(File dir, short height) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(raw);
		// SRTM3 is 1201 x 1201 big-endian 16-bit heights, which DataOutputStream writes.
		for (int i = 0; i < 1201 * 1201; i++) data.writeShort(height);
		// The name has to match the cell that holds latitude 49..50 N and longitude 6..7 E.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "N49E006.hgt.zip")))) {
			zip.putNextEntry(new ZipEntry("N49E006.hgt"));
			zip.write(raw.toByteArray());
			zip.closeEntry();
		}
	}

	Bitmap draw() {
		shadowOf(Looper.getMainLooper()).idle();
		View map = activity.mapView;
		Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(b));
		return b;
	}

	/** Draws until the file is there (tiles download in background threads), then once more. */
	Bitmap drawUntil(File file) throws Exception {
		// Tries for at most 100 x 100 ms = 10 s.
		for (int i = 0; i < 100 && !file.exists(); i++) {
			draw();
			Thread.sleep(100);
		}
		assertTrue(file.getPath(), file.exists());
		return draw();
	}

	/** Draws the frames of a zoom or pan animation. */
	void animate() {
		for (int i = 0; i < 60; i++) draw();
	}

	int pixelAt(Bitmap b, double lat, double lon, int dx, int dy) {
		Point p = new Point();
		activity.mapView.latLonToPoint(lat, lon, p);
		return b.getPixel(p.x + dx, p.y + dy);
	}

	/** The map's buffer is RGB_565, so colours come back to within a few steps. */
	static boolean near(int a, int b) {
		// RGB_565 keeps 5 bits of red and blue (steps of 8) and 6 bits of green, so a gap under 9
		// counts as the same colour.
		return Math.abs(Color.red(a) - Color.red(b)) < 9 && Math.abs(Color.green(a) - Color.green(b)) < 9
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 9;
	}

	File cached(String layer, int z, long x, long y) {
		// The cache name is <x>.<y>.png, unlike the server's <x>/<y>.png.
		return new File(maps, layer + "/" + z + "/" + x + "." + y + ".png");
	}

	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/**
	 * Four moves of dx/4 each, 500 ms apart, ending exactly dx to the right.
	 */
	void drag(float dx) {
		View map = activity.mapView;
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	void doubleTap() throws Exception {
		View map = activity.mapView;
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		// The times start 100 s ahead, later than every event the drag sent; the two taps go down
		// 150 ms apart.
		long t = SystemClock.uptimeMillis() + 100000;
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		// The zoom is posted from a background task after 100 ms.
		Thread.sleep(500);
	}

	@Test
	public void waypointOnTheTileMap() throws Exception {
		int z = 12;
		// The waypoint sits in the middle of its tile at zoom 12, inside SRTM tile N49E006.
		long x = tileX(6.5, z), y = tileY(49.5, z);
		double lat = tileLat(y + 0.5, z), lon = tileLon(x + 0.5, z);
		// The tile east of the waypoint's tile is left out of the OSM layer only, so the server
		// answers it with 404.
		String missing = z + "/" + (x + 1) + "/" + y;

		File served = tmp.newFolder("served");
		// Zoom levels 10 to 13 cover every level the test visits, 11 to 13.
		for (int zz = 10; zz <= 13; zz++) {
			fill(served, "osm", OSM, lat, lon, zz, missing);
			fill(served, "topo", TOPO, lat, lon, zz, null);
		}
		server = new MapTileServer(served);
		int port = server.start(0);
		// %2$d, %3$d and %4$d are z, x and y, matching the folders fill() writes.
		TileMapView.URL_PATTERNS[0] = "http://127.0.0.1:" + port + "/osm/%2$d/%3$d/%4$d.png";
		TileMapView.URL_PATTERNS[1] = "http://127.0.0.1:" + port + "/topo/%2$d/%3$d/%4$d.png";
		maps = tmp.newFolder("maps");
		// A download cut off in an earlier run left its temporary file; the map sweeps it away.
		File stale = new File(maps, "OSM Road/9/1.2.png.7.thr");
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		File srtm = tmp.newFolder("srtm3");
		srtmTile(srtm, (short) 345);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WayPointMapActivity.class);
		intent.putExtra("waypoint_language", "English");
		intent.putExtra("waypoint_name", "Summit");
		intent.putExtra("waypoint_new", false);
		intent.putExtra("waypoint_latitude", lat);
		intent.putExtra("waypoint_longitude", lon);
		// The altitude is sent as zero; the test expects the SRTM height 345 in its place.
		intent.putExtra("waypoint_altitude", 0.0);
		intent.putExtra("waypoint_zoom", z);
		intent.putExtra("waypoint_srtm3_path", srtm.getPath());
		intent.putExtra("waypoint_maps_path", maps.getPath());
		activity = Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get();

		// Tiles come from the server and are cached as <maps>/<layer>/<z>/<x>.<y>.png.
		Bitmap shown = drawUntil(cached("OSM Road", z, x, y));
		assertTrue(near(OSM, pixelAt(shown, lat, lon, 20, 20)));
		// The 404 tile is asked for, not cached, and its cell stays empty.
		assertTrue(server.getRequests().contains("/osm/" + missing + ".png"));
		assertFalse(cached("OSM Road", z, x + 1, y).exists());
		assertFalse(stale.exists());
		// tileLat(y) and tileLon(x + 1) are the missing tile's north-west corner; 10 px right and
		// down lies inside it.
		assertFalse(near(OSM, pixelAt(shown, tileLat(y, z), tileLon(x + 1, z), 10, 10)));

		// The marker's altitude comes from the SRTM tile on disk.
		for (int i = 0; i < 100 && activity.overlay.altitude != 345; i++) Thread.sleep(100);
		assertEquals(345, activity.overlay.altitude, 0.5);

		// A drag to the right by one tile brings the tile two to the west into view.
		drag(activity.mapView.getTileSize());
		drawUntil(cached("OSM Road", z, x - 2, y));

		// Zoom in and out (toolbar buttons info and state) fetch the tiles of the new level.
		activity.findViewById(R.id.toolbar_info).performClick();
		animate();
		assertEquals(13, activity.mapView.getZoom());
		double[] c = new double[2];
		activity.mapView.getPanPosition(c);
		// The drag moved the view, so the expected tile follows the current centre, not the
		// waypoint.
		drawUntil(cached("OSM Road", 13, tileX(c[1], 13), tileY(c[0], 13)));
		activity.findViewById(R.id.toolbar_state).performClick();
		animate();
		activity.findViewById(R.id.toolbar_state).performClick();
		animate();
		// Two zoom-outs from 13 end at 11.
		assertEquals(11, activity.mapView.getZoom());
		drawUntil(cached("OSM Road", 11, tileX(c[1], 11), tileY(c[0], 11)));
		// A double tap zooms in one level.
		doubleTap();
		animate();
		assertEquals(12, activity.mapView.getZoom());

		// The layer popup switches to the other layer, whose tiles are fetched.
		activity.findViewById(R.id.waypoint_map_search).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(popup.getContentView(), "OSM Terrain").performClick();
		activity.mapView.getPanPosition(c);
		shown = drawUntil(cached("OSM Terrain", 12, tileX(c[1], 12), tileY(c[0], 12)));
		assertTrue(near(TOPO, pixelAt(shown, c[0], c[1], 2, 2)));
		assertTrue(server.getRequests().contains("/topo/12/" + tileX(c[1], 12) + "/" + tileY(c[0], 12) + ".png"));

		// A geocoder search moves the map to the address found.
		Address found = new Address(Locale.GERMANY);
		found.setLatitude(49.6);
		found.setLongitude(6.6);
		SearchGeocoder.found = Arrays.asList(found);
		activity.findViewById(R.id.waypoint_map_zoom_in).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// The search dialog is the newest fragment.
		CustomDialogFragment search = (CustomDialogFragment) fragments.get(fragments.size() - 1);
		find(search.getDialog().getWindow().getDecorView(), "Search").performClick();
		animate();
		// Search is pressed without typing, so this is the text the dialog starts with.
		assertEquals("Stilfser Joch,Stilfs, Italy", SearchGeocoder.query);
		activity.mapView.getPanPosition(c);
		assertEquals(49.6, c[0], 0.001);
		assertEquals(6.6, c[1], 0.001);

		// Apply returns the crosshair position, its SRTM altitude and the name.
		activity.findViewById(R.id.waypoint_toolbar_apply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(49.6, result.getDoubleExtra("waypoint_latitude", 0), 0.001);
		assertEquals(6.6, result.getDoubleExtra("waypoint_longitude", 0), 0.001);
		// 49.6 N 6.6 E still lies in N49E006, so the altitude stays 345.
		assertEquals(345, result.getDoubleExtra("waypoint_altitude", 0), 0.5);
		assertEquals("Summit", result.getStringExtra("waypoint_name"));
		assertTrue(activity.isFinishing());
	}
}
