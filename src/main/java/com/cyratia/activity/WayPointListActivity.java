/*
 * Lists the files in a waypoint directory and lets the user open, edit, upload or delete them, or
 * create a waypoint from a position returned by another activity. onCreate reads the server
 * account, language, dialog style and directory from the intent, then sets up the labels, the list
 * adapter and an AccountStore. onResume rereads the directory each time the activity comes to the
 * front. Context-menu entries depend on the file extension. Uploads and downloads go through the
 * AccountStore, and status text is posted through the handler that onCreate creates, so onCreate
 * must run before any of these.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.PackageVersionCompat;
import account.AccountStore;
import app.dialog.CustomDialogFragment;
import app.dialog.ProgressDialog;
import app.elevation.Waypoint;
import app.net.ProgressCallback;
import app.util.ProtocolCodes;

import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WayPointListActivity extends FragmentActivity
{
  /**
   * Set to this in onCreate, as currentActivity is.
   */
  WayPointListActivity activityAlias;
  /**
   * Backed by waypointFiles. reloadWaypoints refills that list and then notifies this adapter.
   */
  protected WayPointAdapter waypointAdapter;

  AccountStore accountStore;

  /**
   * Set in onCreate from waypointDir, whose parent also holds the tmp and Fotos directories.
   */
  protected File parentDir;
  protected File waypointDir;
  protected File tmpDir;
  protected File photosDir;

  /**
   * Non-hidden entries of waypointDir, sorted by FileNameComparator. They may include directories,
   * which the context-menu handler ignores.
   */
  protected ArrayList waypointFiles;

  TextView headerView;
  ListView waypointList;
  Handler handler;
  WayPointListActivity currentActivity;

  /**
   * Only "Deutsch" changes the labels. Any other value keeps the English defaults from the
   * constructor.
   */
  String language;
  String okLabel;
  String cancelLabel;
  String newLabel;
  String openLabel;
  String deleteLabel;
  String uploadLabel;
  String downloadLabel;
  String editLabel;
  String deleteAllWaypointsLabel;
  String deleteWaypointLabel;
  String deleteFotoLabel;
  String deleteFileLabel;
  String waypointLabel;
  String addressLabel;

  /**
   * Constructor defaults, used when the starting intent lacks the matching extra. onCreate copies
   * the final values into accountStore.
   */
  String serverHost;
  int serverPort;
  String userName;
  String password;
  int timeoutMillis;
  float screenScale;
  /**
   * Copied into the static CustomDialogFragment.defaultTheme in onCreate.
   */
  int dialogStyle;

  public WayPointListActivity()
  {
    this.language = "English";
    this.okLabel = "OK";
    this.cancelLabel = "Cancel";
    this.newLabel = "New";
    this.openLabel = "Open";
    this.deleteLabel = "Delete";
    this.deleteWaypointLabel = "Delete Waypoint";
    this.deleteFotoLabel = "Delete Foto";
    this.deleteFileLabel = "Delete File";
    this.deleteAllWaypointsLabel = "Delete all waypoints";
    this.editLabel = "Edit";
    this.uploadLabel = "Upload";
    this.downloadLabel = "Download";
    this.waypointLabel = "Waypoint";
    this.addressLabel = "Adress";

    // The first primary host is used unless the intent carries extra_server_host.
    this.serverHost = sTracksRoot.hostsPrimary[0];
    this.serverPort = 9667;
    this.userName = "";
    this.password = "";
    this.timeoutMillis = 10000;
    this.screenScale = 0.0F;
    int[] theme_ids = CustomDialogFragment.themeIds;
    this.dialogStyle = 2;
  }

  /**
   * Posts through the handler, so it can be called from any thread once onCreate has created the
   * handler.
   */
  static void reportMissingWaypoint( final WayPointListActivity activity, final String filename )
  {
    final String message = "No such Waypoint on server";
    activity.handler.post( new DelayedActionRunnable(activity, message, filename, 2) );
  }

  static void logMessage( final String message )
  {
    Log.v( "sTracksLog", message );
  }

  static void postMessage( final WayPointListActivity activity, final String msg )
  {
    activity.handler.post( new MessageUpdater(activity, msg, 0) );
  }

  /**
   * Formats with Locale.US, so decimals always use a dot whatever the device locale: 47.5 with
   * %.6f gives 47.500000. A formatting exception is posted as a message and an empty string is
   * returned, which callers then display as is.
   */
  private String formatString( final String format, final Object... args )
  {
    try
    {
      Locale locale = Locale.US;
      return String.format( locale, format, args );
    }
    catch( Exception ex )
    {
      handler.post( new MessageUpdater( this, ex.toString(), 0) );
      return "";
    }
  }

  /**
   * Posts a UI update for the dialog, then connects the account with a progress listener. On a
   * connection error it only logs the message and sends nothing; otherwise it uploads all the
   * given files.
   */
  public final void uploadWaypointFiles( final File[] filesToUpload, final ProgressDialog progressDialog )
  {
    logMessage( "send_wp_files: format" );
    this.handler.post( new UiUpdateRunnable(this, progressDialog, 7) );
    ProgressCallback progress_callback = new WayPointProgressListener(this, progressDialog, 0);

    this.accountStore.connect( progress_callback );
    if( this.accountStore.getError() != 0 )
      this.logMessage( this.accountStore.getErrorMessage() );
    else
      this.accountStore.uploadFiles( filesToUpload );
  }

  /**
   * Loads the waypoint file and shows a non-cancelable dialog with editable name, latitude,
   * longitude and altitude. OK hands the edited fields and the file to WayPointSaveListener. The
   * waypoint named Home gets the title Home Position and its name row hidden, so its name cannot
   * be changed here.
   */
  public final void showWaypointDialog( final File waypointFile )
  {
    Waypoint waypoint = new Waypoint();
    waypoint.load( waypointFile );
    String name = waypoint.getName();
    Location location = waypoint.getLocation();
    double latitude = location.getLatitude();
    double longitude = location.getLongitude();
    double altitude = location.getAltitude();
    String title = this.waypointLabel;
    if( name.equals("Home") )
      title = "Home Position";

    CustomDialogFragment dialogFragment = new CustomDialogFragment(this, title);
    dialogFragment.setNotCancelable();
    View waypoint_view = dialogFragment.inflateView( R.layout.wp_info );

    ImageView icon_view = (ImageView)( waypoint_view.findViewById( R.id.image_view ));
    icon_view.setImageResource( R.drawable.waypoint_flag_blue );

    TextView address_label = ((TextView)( waypoint_view.findViewById( R.id.label_address )));
    address_label.setText( this.addressLabel );
    TextView address_view = (TextView)( waypoint_view.findViewById( R.id.wp_address ));

    TextView name_label = ((TextView)( waypoint_view.findViewById( R.id.label_name )));
    name_label.setText( "Name" );

    EditText edit_name = ((EditText)( waypoint_view.findViewById( R.id.edit_wp_name )));
    edit_name.setText( name );
    // Puts the cursor after the last character of the name.
    edit_name.setSelection( name.length() );
    edit_name.requestFocus();

    if( name.equals("Home"))
    {
      name_label.setVisibility(View.GONE);
      edit_name.setVisibility( View.GONE );
    }

    TextView latitude_label = ((TextView)( waypoint_view.findViewById( R.id.label_latitude )));
    latitude_label.setText( "Latitude" );
    EditText edit_latitude = ((EditText)( waypoint_view.findViewById( R.id.edit_wp_latitude )));
    // Coordinates show six decimal places and altitude two. For example, latitude 48.1 shows as
    // 48.100000 and altitude 312.5 as 312.50.
    edit_latitude.setText( formatString("%.6f", latitude));

    TextView longitude_label = ((TextView)( waypoint_view.findViewById( R.id.label_longitude )));
    longitude_label.setText( "Longitude" );
    EditText edit_longitude = ((EditText)( waypoint_view.findViewById( R.id.edit_wp_longitude )));
    edit_longitude.setText( formatString("%.6f", longitude));

    TextView altitude_label = ((TextView)( waypoint_view.findViewById( R.id.label_altitude )));
    altitude_label.setText( "Altitude" );
    EditText edit_altitude = ((EditText)( waypoint_view.findViewById( R.id.edit_wp_altitude )));
    edit_altitude.setText( formatString("%.2f", altitude));

    dialogFragment.setPositiveButton(this.okLabel, new WayPointSaveListener( this, edit_name, edit_longitude, edit_latitude, edit_altitude, waypointFile, dialogFragment ));
    dialogFragment.setNegativeButton("Cancel", new WayPointDialogClickListener(this, dialogFragment, 0));
    dialogFragment.showDialog( true );

    // The address field is cleared and then filled by AddressLookupTask from the waypoint's
    // coordinates, which starts only after the dialog is showing.
    address_view.setText( "" );
    AddressLookupTask lookup_task = new AddressLookupTask( this, latitude, longitude, address_view );
    lookup_task.start();
  }

  @Override
  protected final void onActivityResult( final int requestCode, final int resultCode, final Intent data)
  {
    // -1 is Activity.RESULT_OK. Only such results with non-null data and request code 9000 go on.
    if( resultCode != -1) return;

    if( data == null)
    {
      logMessage("data = null");
      return;
    }
    if( requestCode != 9000 )
      return;

    // Any missing extra falls back to 0 or an empty name.
    double latitude = 0.0;
    double longitude = 0.0;
    double altitude = 0.0;
    String waypointName = "";

    if( data.hasExtra("waypoint_latitude"))
      latitude = data.getDoubleExtra("waypoint_latitude", 0.0);

    if( data.hasExtra("waypoint_longitude"))
      longitude = data.getDoubleExtra("waypoint_longitude", 0.0);

    if (data.hasExtra("waypoint_altitude"))
      altitude = data.getDoubleExtra("waypoint_altitude", 0.0);

    if (data.hasExtra("waypoint_name"))
      waypointName = data.getStringExtra("waypoint_name");

    if( data.hasExtra( "waypoint_selected" ))
    {
      boolean is_selected = data.getBooleanExtra("waypoint_selected", false);
    }

    Location wp_location = new Location( "map" );
    wp_location.setLatitude(latitude);
    wp_location.setLongitude(longitude);
    // An altitude of exactly -9999.0 is not set on the Location. Any other value is rounded by
    // adding 0.5 and truncating, so 312.6 becomes 313. The Waypoint saved below always gets the
    // unrounded altitude.
    if( altitude != -9999.0 )
      wp_location.setAltitude( (int)( altitude + 0.5 ));

    // The file is named after the waypoint plus .wpt. With no name it is just .wpt, which
    // File.isHidden reports as hidden, so reloadWaypoints leaves it out of the list.
    File new_waypoint_file = new File( this.waypointDir, ProtocolCodes.concatStrings( waypointName, ".wpt" ));
    // Date and time strings come from one instant, so they always agree.
    Date date = new GregorianCalendar().getTime();
    String date_str = ProtocolCodes.formatDate( "yyyy-MM-dd", date );
    String time_str = ProtocolCodes.formatDate( "HH:mm:ss", date );

    new Waypoint( waypointName, date_str, time_str, longitude, latitude, altitude ).save( new_waypoint_file );
    this.showWaypointDialog( new_waypoint_file );
  }

  /**
   * Item ids match those added in onCreateContextMenu: 0 position, 1 edit, 2 upload, 3 delete, 4
   * open. A long-pressed directory does nothing and still counts as handled.
   */
  @Override
  public final boolean onContextItemSelected( final MenuItem menuItem )
  {
    int item_id = menuItem.getItemId();
    AdapterView.AdapterContextMenuInfo menuxInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
    int pos = menuxInfo.position;
    Object item_object = this.waypointList.getItemAtPosition( pos );
    File wp_file = (File) item_object;
    if( wp_file.isDirectory() )
      return true;

    switch( item_id )
    {
      case( 0 ):             //select
        // Hands the file path back to the caller with extra_show_waypoint set to 1 and closes the
        // list.
        Intent show_wp_intent = new Intent();
        show_wp_intent.putExtra( "extra_file_path", wp_file.getPath() );
        show_wp_intent.putExtra( "extra_show_waypoint", 1 );
        this.setResult( Activity.RESULT_OK, show_wp_intent );
        this.finish();
        break;

      case( 1 ):             //edit
        this.showWaypointDialog( wp_file );
        break;

      case( 2 ):             //upload
        File[] file_array = new File[1];
        file_array[0] = wp_file;
        formatString( "%d Waypoints", file_array.length );

        // Strips the extension for the progress message, so Lake.wpt becomes Lake.
        String filename = file_array[0].getName().replace( ".wpt", "" );
        ProgressDialog progress_dialog = new ProgressDialog( this );

        progress_dialog.setProgressStyle( 1 );
        progress_dialog.setMessage( filename );
        progress_dialog.setInterruptible(false);

        WayPointExportTask export_task = new WayPointExportTask( this, this, "Upload Waypoint", filename, file_array, progress_dialog);
        export_task.redisplay();
        break;

      case( 3 ):             //delete
        // The title and message depend on the extension. For .wpt and .jpg the extension is
        // dropped from the message, and any other file shows its full name.
        CustomDialogFragment dialogFragment = new CustomDialogFragment( this );
        String wp_filename = wp_file.getName();
        LinearLayout layout = new LinearLayout( this );
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams( -1, -2 );
        relParams.leftMargin = 15;
        relParams.topMargin = -5;
        relParams.bottomMargin = 10;
        CheckBox checkBox = dialogFragment.newCheckBox();
        checkBox.setText( "  delete on server" );
        checkBox.setChecked( false );
        // The delete-on-server checkbox starts hidden and unchecked and is placed in the dialog
        // only for .wpt files. FileDialogClickListener still receives it for every file type.
        checkBox.setVisibility( View.GONE );

        layout.addView( (View) checkBox, (ViewGroup.LayoutParams) relParams );

        if( wp_filename.endsWith( ".wpt" ))
        {
          dialogFragment.setTitle( deleteWaypointLabel );
          dialogFragment.setMessage( wp_filename.replace( ".wpt", "" ));
          dialogFragment.wrapView( layout );
        }
        else if( wp_filename.endsWith( ".jpg" ))
        {
          dialogFragment.setTitle( deleteFotoLabel );
          dialogFragment.setMessage( wp_filename.replace(".jpg", "") );
        }
        else
        {
          dialogFragment.setTitle( deleteFileLabel );
          dialogFragment.setMessage( wp_filename );
        }

        String title2 = this.okLabel;
        FileDialogClickListener fd_clike_listener = new FileDialogClickListener( this, wp_file, dialogFragment, checkBox, wp_filename );
        dialogFragment.setPositiveButton( title2, fd_clike_listener );

        title2 = this.cancelLabel;
        WayPointDialogClickListener wp_clike_listener = new WayPointDialogClickListener( this, dialogFragment, 1 );
        dialogFragment.setNegativeButton( title2 , wp_clike_listener );
        dialogFragment.showDialog( false );
        break;

      case( 4 ):             //open
        // Known extensions open in an external viewer through a FileProvider content URI with read
        // permission granted. The authority passed is the package name, so the manifest's provider
        // must declare that authority. Both .jpg and .jpeg map to image/jpg.
        String path = wp_file.getPath();
        Intent intent = new Intent();
        intent.setAction( "android.intent.action.VIEW" );
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        if( path.endsWith( ".html" ) || path.endsWith( ".htm" ) )
        {
          android.net.Uri data_uri = FileProvider.getUriForFile( this, getPackageName(), wp_file );
          intent.setDataAndType( data_uri, "text/html" );
          this.startActivity( intent );
        }
        else if( path.endsWith( ".pdf" ) )
        {
          Uri data_uri = FileProvider.getUriForFile( this, getPackageName(), wp_file );
          intent.setDataAndType( data_uri, "application/pdf" );
          this.startActivity( intent );
        }
        else if( path.endsWith( ".jpg" ) || path.endsWith(".jpeg") )
        {
          Uri data_uri = FileProvider.getUriForFile( this, getPackageName(), wp_file );
          intent.setDataAndType( data_uri, "image/jpg" );
          this.startActivity( intent );
        }
        else if( path.endsWith( ".png" ) )
        {
          Uri data_uri = FileProvider.getUriForFile( this, getPackageName(), wp_file );
          intent.setDataAndType( data_uri, "image/png" );
          this.startActivity( intent );
        }
        else if( path.endsWith( ".mp3" ) )
        {
          Uri data_uri = FileProvider.getUriForFile( this, getPackageName(), wp_file );
          intent.setDataAndType( data_uri, "audio/mpeg" );
          this.startActivity( intent );
        }
        else
        {
          // Any other file opens in FileViewerActivity with update_interval 0. A new intent
          // replaces the VIEW intent, so the read-permission flag set above is not carried over.
          Bundle bundle = new Bundle();
          String file_path = wp_file.getPath();
          bundle.putString( "file_name", file_path );
          bundle.putInt( "update_interval", 0 );
          intent = new Intent( this, FileViewerActivity.class );
          intent.putExtras( bundle );
          this.startActivity( intent );
        }
        break;
    }

    return true;
  }

  @Override
  protected final void onCreate( final Bundle data )
  {
    super.onCreate( data );
    setTheme( android.R.style.Theme_Holo_Light );
    // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, which
    // follows.
    this.requestWindowFeature( 1 );
    this.setContentView( R.layout.waypoint_list );
    // The version code scaled by 0.001, so version code 1234 gives 1.234. It is passed to
    // AccountStore below.
    this.screenScale = PackageVersionCompat.getVersionCode( this ) * 0.001f;
    this.activityAlias = this;
    this.currentActivity = this;
    this.waypointList = (ListView) this.findViewById( R.id.waypoints_list );
    this.handler = new Handler();
    this.headerView  = (TextView) this.findViewById( R.id.waypoints_header);
    // A three-stop vertical gradient from dark grey through black to grey, with a one-pixel black
    // border.
    GradientDrawable header_drawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff555555, 0xff000000, 0xff666666 });
    header_drawable.setStroke( 1, 0xff000000 );
    this.headerView.setBackground( header_drawable );
    TextView new_button = (TextView) this.findViewById( R.id.new_button);
    TextView download_button = (TextView) this.findViewById( R.id.download_button);
    TextView delete_button = (TextView) this.findViewById( R.id.delete_button);

    // One listener instance is shared by all three toolbar buttons.
    ToolbarTouchListener tb_listener = new ToolbarTouchListener( this, 2 );
    new_button.setOnTouchListener( tb_listener );
    download_button.setOnTouchListener( tb_listener );
    delete_button.setOnTouchListener( tb_listener );
    this.waypointFiles = new ArrayList();

    this.waypointAdapter = new WayPointAdapter( this, this, this.waypointFiles );
    this.waypointList.setAdapter( this.waypointAdapter );
    // A long press on a row opens the menu built in onCreateContextMenu.
    this.registerForContextMenu( this.waypointList );
    this.waypointList.setOnItemClickListener( new TrackItemClickListener( this, 1 ) );
    Intent intent = this.getIntent();
    // Each setting keeps its constructor default unless the intent carries the matching extra.
    if( intent.hasExtra("extra_server_host"))
      this.serverHost = intent.getStringExtra("extra_server_host");

    if( intent.hasExtra("extra_server_port"))
      this.serverPort = intent.getIntExtra("extra_server_port", 0);

    if( intent.hasExtra("extra_user_name"))
      this.userName = intent.getStringExtra("extra_user_name");

    if( intent.hasExtra("extra_password"))
      this.password = intent.getStringExtra("extra_password");

    if( intent.hasExtra("extra_language"))
      this.language = intent.getStringExtra("extra_language");

    // extra_file_path is required. waypointDir has no default, and it is dereferenced below and in
    // reloadWaypoints.
    if( intent.hasExtra("extra_file_path"))
      this.waypointDir = new File( intent.getStringExtra("extra_file_path"));

    if( intent.hasExtra("extra_dialog_style"))
      this.dialogStyle = intent.getIntExtra("extra_dialog_style", 0);

    // The field is static, so the style applies to every CustomDialogFragment created afterwards,
    // not only those in this activity.
    CustomDialogFragment.defaultTheme = this.dialogStyle;
    if( this.language.equals( "Deutsch" ))
    {
      this.cancelLabel = "Abbrechen";
      this.newLabel = "Neu";
      this.openLabel = "Open";
      this.deleteLabel = "Löschen";
      this.deleteWaypointLabel = "Waypoint löschen";
      this.deleteFotoLabel = "Foto löschen";
      this.deleteFileLabel = "Datei löschen";
      this.deleteAllWaypointsLabel = "Alle Waypoints löschen";
      this.editLabel = "Bearbeiten";
      this.uploadLabel = "Hochladen";
      this.downloadLabel = "Download";
    }

    new_button.setText( this.newLabel );
    download_button.setText( this.downloadLabel );
    delete_button.setText( this.deleteLabel );
    // Without a user name the download button is hidden, and onCreateContextMenu also leaves out
    // Upload.
    if( this.userName.equals( "" ))
      download_button.setVisibility( View.GONE );

    this.parentDir = this.waypointDir.getParentFile();
    this.tmpDir = new File( this.parentDir, "tmp" );
    this.photosDir = new File( this.parentDir, "Fotos" );
    // AccountStore receives all connection settings once here. Later changes to these fields are
    // not passed on to it.
    this.accountStore = new AccountStore( this, this.screenScale );
    this.accountStore.setHost( this.serverHost );
    this.accountStore.setPort( this.serverPort );
    this.accountStore.setUser( this.userName );
    this.accountStore.setPassword( this.password );
    this.accountStore.setTimeout( this.timeoutMillis );
  }

  @Override
  public final void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public final void onCreateContextMenu( final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo )
  {
    // The menu depends on the extension: .jpg gets Open and Delete, and .wpt gets the entries
    // listed below. Every other file, directories included, gets only a header with no items. Each
    // item's order equals its id, which onContextItemSelected switches on.
    AdapterView.AdapterContextMenuInfo menuxInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int wp_pos = menuxInfo.position;
    Object wp_object = this.waypointList.getItemAtPosition( wp_pos );
    File wp_file = (File) wp_object;
    String wp_filename = wp_file.getName();
    String title = wp_filename.replace( ".wpt", "" );
    contextMenu.setHeaderTitle( title );
    boolean is_dir = wp_file.isDirectory();
    if( wp_filename.endsWith( ".jpg" ))
    {
      contextMenu.add( 0, 4, 4, this.openLabel );
      contextMenu.add( 0, 3, 3, this.deleteLabel );
    }
    else if( wp_filename.endsWith( ".wpt" )) // Position, Edit, Upload, Delete
    {
      contextMenu.add( 0, 0, 0, "Position" );
      contextMenu.add( 0, 1, 1, this.editLabel );
      if( !this.userName.equals( "" ))
        contextMenu.add( 0, 2, 2, this.uploadLabel );

      contextMenu.add( 0, 3, 3, this.deleteLabel );
    }
  }

  @Override
  protected final void onResume()
  {
    // Rereads the directory before super.onResume on every return, so files added or removed while
    // the activity was away appear in the list.
    this.reloadWaypoints();
    super.onResume();
  }

  /**
   * Follows the same connect-then-act pattern as uploadWaypointFiles. With no dialog, a plain
   * ProgressCallback is used so connect always receives a listener.
   */
  public final void receiveWaypoint( final File file, final ProgressDialog progressDialog )
  {
    ProgressCallback progress_listener;
    logMessage( ProtocolCodes.startBuilder( "receive_wp: file = " ).append( file.getName() ).toString() );

    ProgressCallback callback2 = new ProgressCallback();
    if( progressDialog != null )
      progress_listener = new WayPointProgressListener( this, progressDialog, 1 );
    else
      progress_listener = callback2;

    this.accountStore.connect( progress_listener );
    if( this.accountStore.getError() != 0 )
      logMessage( this.accountStore.getErrorMessage() );
    else
      this.accountStore.receiveFile( file );
  }

  /**
   * Rebuilds waypointFiles from waypointDir, skipping hidden files and sorting with
   * FileNameComparator. listFiles returns null when the path is not a readable directory, which
   * leaves the list empty.
   */
  protected final void reloadWaypoints()
  {
    this.waypointFiles.clear();
    File[] file_array = this.waypointDir.listFiles();
    if( file_array != null )
    {
      File[] f_array = file_array;
      for( int i = 0; i < f_array.length; ++i )
      {
        File f = f_array[ i ];
        if( !f.isHidden() )
          this.waypointFiles.add( (Object) f );
      }

      FileNameComparator fn_comp = new FileNameComparator();
      Collections.sort( this.waypointFiles, fn_comp );
    }

    // The header shows the count with a plural suffix when the count is not one: 1 gives " 1
    // Waypoint" and 3 gives " 3  Waypoints".
    String message = this.formatString( " %d  Waypoint", this.waypointFiles.size() );
    if( this.waypointFiles.size() != 1 )
      message = ProtocolCodes.concatStrings( message, "s" );

    this.handler.post( new MessageUpdater( this, message, 1 ) );
    // Called directly rather than posted, so reloadWaypoints must run on the UI thread, as it does
    // from onResume.
    this.waypointAdapter.notifyDataSetChanged();
  }
}
