/*
 * Builds the waypoint map editor from the launching intent: coordinates, home position, zoom,
 * language, and the folders for map tiles and elevation data. onCreate localizes the toolbar
 * labels and wires each toolbar and map button to a ToolbarClickListener with its own mode. It
 * then creates a WayPointMapView whose MapOverlay holds the home and waypoint markers, and centers
 * the map. When an elevation folder is given, it creates a tile reader and starts a background
 * task for the altitude. Fields are package-visible so the listeners, overlay and tasks can read
 * them, and handler carries GUI updates to the UI thread.
 */
package com.cyratia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.PackageVersionCompat;
import app.dialog.CustomDialogFragment;
import app.elevation.SrtmTileReader;
import app.map.TileMapView;

import com.cyratia.stracks.R;

import java.io.File;
import java.util.Locale;

public class WayPointMapActivity extends FragmentActivity {

	WayPointMapActivity activity=this;

	Display display;
	int screenWidth;
	/**
	 * For example, a density of 2.75 gives 275.
	 */
	float screenScale;	// Display density in percent

	TileMapView mapView;
	MapOverlay overlay;
	TextView titleView;
	TextView detailView;
	TextView subDetailView;

	ImageButton searchButton;
	ImageButton zoomInButton;
	ImageButton zoomOutButton;

	String mapsPath;		// Maps folder
	File mapsDir;

	String language="English";
	String cancelLabel="Cancel";
	String applyLabel="Apply";
	String searchLabel="Search";

	String addressLabel="Address";
	String cityLabel="City";
	String streetLabel="Street";
	String provider="";	// HERE key; empty lists only the OSM layers

	String waypointName="";
	String title;
	boolean isNew=false;
	String user="";

	String srtmPath;		// Base path for SRTM data
	String srtmUrl;			// SRTM download URL
	File srtmFile=null;
	SrtmTileReader srtmReader=null;
	
	Location mapCenter=null;
	Location homeLocation=null;

	// Handler for updating the GUI
	Handler handler = new Handler();

	// Create a bitmap with a color overlay
	final Bitmap tintBitmap(int resId, int r, int g, int b, float shade) {
		Bitmap src = BitmapFactory.decodeResource(getResources(), resId);    
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		// The matrix zeroes every color input, so each output pixel takes the constant color
		// (r,g,b) on a 0–255 scale. Alpha becomes the source alpha times shade, clamped to 255;
		// for example, shade 2.5 raises a source alpha of 80 to 200. The icon keeps its shape but
		// not its own colors.
		ColorMatrix cm = new ColorMatrix(new float[]
						 {0,0,0,0,r,
						  0,0,0,0,g,
						  0,0,0,0,b,
						  0,0,0,shade,0});
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(src, 0, 0, paint);
		return dest;
	}

	/**
	 * Create the map view for waypoint editing
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PackageVersionCompat.getVersionCode(this);

		setContentView(R.layout.waypoint_map_editor);
		activity=this;

		// Screen width
		display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenScale = getResources().getDisplayMetrics().density * 100;
		
		// Use standard theme for CustomDialogFragments
		CustomDialogFragment.defaultTheme=2;
	
		// Receive intent data
		double lat=0;
		double lon=0;
		double aLt=0;

		Intent intent=getIntent();
		
		if(intent.hasExtra("waypoint_srtm3_url")) srtmUrl=intent.getStringExtra("waypoint_srtm3_url");
		
		double homeLat=0;
		double homeLon=0;
		double homeAlt=0;
		// This stays 12 only when there are no extras; with extras, getInt returns 0 if the zoom
		// key is missing.
		int mapZoom=12;
		
		Bundle extras=intent.getExtras();
		if(extras!=null) {
			language=extras.getString("waypoint_language");
			waypointName=extras.getString("waypoint_name");
			isNew=extras.getBoolean("waypoint_new");
			lat=extras.getDouble("waypoint_latitude",0);
			lon=extras.getDouble("waypoint_longitude",0);
			aLt=extras.getDouble("waypoint_altitude",0);
			homeLat=extras.getDouble("waypoint_home_latitude",0);
			homeLon=extras.getDouble("waypoint_home_longitude",0);
			homeAlt=extras.getDouble("waypoint_home_altitude",0);
			user=extras.getString("waypoint_user");
			extras.getString("waypoint_password");
			mapZoom=extras.getInt("waypoint_zoom");
			srtmPath=extras.getString("waypoint_srtm3_path");
			if(srtmPath!=null) srtmFile=new File(srtmPath);
			mapsPath=extras.getString("waypoint_maps_path");
			if(mapsPath!=null) mapsDir=new File(mapsPath);
		}
		
		// Map tiles are mandatory
		if(mapsPath==null) {
			// The notice goes through the handler with mode 9, so it runs on the UI thread after
			// this call returns instead of inline during setup.
			handler.post(new UiUpdateRunnable(activity,"Maps Folder undefined",9));
			finish();
		}

		// Home marker
		homeLocation=null;
		// A home of exactly latitude 0 and longitude 0 counts as absent, so no home marker is set.
		if(homeLat!=0 || homeLon!=0) {
			homeLocation=new Location(LocationManager.GPS_PROVIDER);
			homeLocation.setLatitude(homeLat);
			homeLocation.setLongitude(homeLon);
			homeLocation.setAltitude(homeAlt);
		}

		// Define labels for language
		if(language.equals("Deutsch")) {
			// Only "Deutsch" replaces the labels; any other language keeps the English defaults.
			cancelLabel="Abbrechen";
			applyLabel="\u00dcbernehmen";
			searchLabel="Suchen";
			addressLabel="Adresse";
			cityLabel="Stadt";
			streetLabel="Stra\u00dfe";
		}

		// Waypoint title
		if(isNew) title="Waypoint";
		else {
			// Names that begin with "Home" are titled just "Home", and a new waypoint gets the
			// generic title.
			if(waypointName.startsWith("Home")) title="Home";
			else title=waypointName;
		}

		// Create menu
	    Button cancel = (Button) activity.findViewById(R.id.waypoint_toolbar_cancel);
		cancel.setText(cancelLabel);
		// ToolbarClickListener modes used in this method: 0–2 for the search, zoom-in and zoom-out
		// buttons, 3–5 for the further icons, 6 for cancel and 7 for apply.
		cancel.setOnClickListener(new ToolbarClickListener(activity,6));
		Button apply = (Button) activity.findViewById(R.id.waypoint_toolbar_apply);
		apply.setText(applyLabel);
		apply.setOnClickListener(new ToolbarClickListener(activity,7));

		// Hide
		if(extras==null) {
			// Without intent extras nothing was passed in to edit, so cancel and apply are hidden.
			cancel.setVisibility(View.GONE);
			apply.setVisibility(View.GONE);
		}
		
		// Map view
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.waypoint_linear_layout);
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = li.inflate(R.layout.waypoint_map_view, null);
		container.addView(rootView,0);
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.waypoint_layout);

		// Query max. heap size
		Runtime.getRuntime().maxMemory();

		titleView = (TextView) findViewById(R.id.toolbar_title);

		// Use custom gradient for background
		int[] colors = {0xFF5070A8, 0xFF003050, 0xFF204080};
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		titleView.setBackground(gd);
		titleView.setText(title);

		detailView = (TextView) findViewById(R.id.toolbar_detail);
		subDetailView = (TextView) findViewById(R.id.toolbar_sub_detail);

		// Create local map view
		mapView=new WayPointMapView(activity,activity,mapsDir);

		// Define button color depending on map mode
		int buttonColor;
		int buttonAlpha;
		// Satellite mode tints the icons with 255/128; other map modes use 96/96 in the tintBitmap
		// calls below.
		if(mapView.isSatellite()) {
			buttonColor=255;
			buttonAlpha=128;
		}
		else {
			buttonColor=96;
			buttonAlpha=96;
		}
		
	    // Hide unused buttons
	    ((ImageButton) activity.findViewById(R.id.waypoint_map_layers)).setVisibility(View.GONE);
	    ((ImageButton) activity.findViewById(R.id.waypoint_map_location)).setVisibility(View.GONE);

	    // Show point, rectangle button
		searchButton=(ImageButton) activity.findViewById(R.id.waypoint_map_search);
		searchButton.setImageBitmap(tintBitmap(R.drawable.waypoint_map_rectangle_large,buttonColor,buttonColor,buttonAlpha,2.5f));
		searchButton.setOnClickListener(new ToolbarClickListener(activity,0));

		zoomInButton=(ImageButton) activity.findViewById(R.id.waypoint_map_zoom_in);
		zoomInButton.setImageBitmap(tintBitmap(R.drawable.waypoint_map_zoom_in,buttonColor,buttonColor,buttonAlpha,1f));
		zoomInButton.setOnClickListener(new ToolbarClickListener(activity,1));

		zoomOutButton=(ImageButton) activity.findViewById(R.id.toolbar_back);
		zoomOutButton.setImageBitmap(tintBitmap(R.drawable.waypoint_map_zoom_out,buttonColor,buttonColor,buttonAlpha,1f));
		zoomOutButton.setOnClickListener(new ToolbarClickListener(activity,2));

		// Further toolbar icons: Click events
		ImageButton button=(ImageButton) activity.findViewById(R.id.toolbar_state);
		button.setOnClickListener(new ToolbarClickListener(activity,3));

		button=(ImageButton) activity.findViewById(R.id.toolbar_info);
		button.setOnClickListener(new ToolbarClickListener(activity,4));

		button=(ImageButton) activity.findViewById(R.id.waypoint_map_person);
		button.setOnClickListener(new ToolbarClickListener(activity,5));

		// Add the overlay manually
		overlay=new MapOverlay(activity,mapView);
		mapView.setOverlay(overlay);
		// This zoom is replaced by setZoom(mapZoom) just before the map is centered.
		mapView.setZoom(16); 
		// Overlay: Marker pictures
		overlay.overlayBitmap=BitmapFactory.decodeResource(overlay.activity.getResources(),R.drawable.waypoint_map_home_marker);
		overlay.markerBitmap=BitmapFactory.decodeResource(overlay.activity.getResources(),R.drawable.waypoint_map_marker);
		// Home marker
		if(homeLocation!=null) {
			overlay.overlayLat=homeLocation.getLatitude();
			overlay.overlayLon=homeLocation.getLongitude();
		}
		// minSpan scales with the screen width; for example, 1080 px gives 18.
		overlay.minSpan=screenWidth/60f;
		// Index 0 places the map before any existing children of the layout.
		layout.addView(mapView,0);
		
		// Map center
		if(lat==0 && lon==0) {
			// When both coordinates are 0, the map's current pan position becomes the center and
			// the altitude is reset to 0.
			double[] lanLn=new double[2];
			mapView.getPanPosition(lanLn);
			lat=lanLn[0];
			lon=lanLn[1];
			aLt=0;
		}

		// Center point for map & SRTM
		mapCenter = new Location("map");
		// mapCenter serves both to center the map and as the location handed to the elevation
		// reader.
		mapCenter.setLatitude(lat);
		mapCenter.setLongitude(lon);
		mapCenter.setAltitude(aLt);

		// Marker position (except home)
		if(!isNew && !waypointName.startsWith("Home")) {
			if(mapCenter!=null) {
				// Only existing waypoints not named "Home" get the marker; the home position uses
				// overlayLat/overlayLon instead.
				overlay.markerLat=mapCenter.getLatitude();
				overlay.markerLon=mapCenter.getLongitude();
				overlay.altitude=mapCenter.getAltitude();
			}
			else {
				overlay.markerLat=0;
				overlay.markerLon=0;
			}
		}

		// SRTM tile reader
		if(srtmFile!=null) {
			srtmReader=new TrackFileWithLocation(srtmFile,mapCenter,srtmUrl);
			srtmReader.setDownloadEnabled(false);
		}

		// Center map
		mapView.setZoom(mapZoom);
		overlay.moveToLocation(mapCenter,false);

		// Start altitude determination
		if(srtmReader==null) return;
		new BackgroundActionTask(3,activity).execute();

	}
	
	final String formatText(String format, Object... args) {
		// Locale.US keeps '.' as the decimal separator on any device; for example, "%.1f" of 2.5
		// gives "2.5", not "2,5".
		return String.format(Locale.US, format, args);
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for configuration changes the manifest declares as handled; here
		// it just delegates.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected final void onResume() {
		super.onResume();
	}
	
}
