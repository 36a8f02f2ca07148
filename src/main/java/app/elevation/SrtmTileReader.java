/*
 * Gives terrain elevation for a latitude and longitude from zipped .hgt height tiles in a data
 * folder, and downloads missing tiles in the background. initTile fills one shared table covering
 * a one-degree square around the nearest half-degree point, using one, two or four tiles through
 * readZipTile. getElevation reloads that table whenever a query leaves the square or data was
 * missing, then interpolates between the four surrounding samples. downloadTile fetches tiles over
 * HTTP or a RemoteSession and keeps a per-day count in a counter file. getAverageElevation smooths
 * results over the last eight valid values.
 */
package app.elevation;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import app.dialog.ProgressDialog;
import app.net.HttpDownloader;
import app.net.RemoteSession;
import app.util.ProtocolCodes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public
abstract class SrtmTileReader {

 /**
  * Sentinel returned when no elevation can be computed; callers compare against it exactly.
  */
 public final static
 double ELEV_EMPTY = -9999.0;

 /**
  * GRID_SIZE samples per degree; a tile row holds GRID_SIZE+SECOND_GRID = 1201 samples, and the
  * table holds 1201 × 1201 = 1,442,401 shorts.
  */
 private final static
 int
 SECOND_GRID = 1,
 GRID_SIZE = 1200,
 DATA_SIZE = (GRID_SIZE+1)*(GRID_SIZE+1);

 /**
  * Void value in tile files, also used to mark table cells that no tile has filled.
  */
 private final static
 short
 NO_DATA_FLAG = -32768;

 private final static
 int
 AVERAGE_SIZE = 8;

 File dataDir=null;

 /**
  * Tile zip names are appended to this prefix; a value starting with "xs:" is read as host/path
  * for a RemoteSession instead.
  */
 String baseUrl = "https://dds.cr.usgs.gov/srtm/version2_1/SRTM3/";

 boolean downloadEnabled = true;

 /**
  * Row-major table, with row 0 at maxLat and column 0 at minLon; allocated on the first initTile,
  * and stays null if allocation fails.
  */
 short[] elevations = null;

 double[] recentValues = new double[AVERAGE_SIZE];

 double recentSum = 0.0;

 double average = ELEV_EMPTY;

 int
  recentCount = 0;

 /**
  * initializing blocks re-entry into initTile; dataAvailable is true only when every tile of the
  * current square was read.
  */
 boolean
  initializing = false,
  dataAvailable = false;

 double
  minLon,
  maxLon,
  minLat,
  maxLat;

 protected
 void log(String msg) {
  Log.v("SRTM3", msg);
 }

 /**
  * On failure, follows the redirect URL that the client reports, recursing only while that URL
  * differs from the one just tried; returns whether a download succeeded.
  */
 private
 boolean downloadUrl(String urlString, File file, ProgressDialog progressDialog) {
  log("get_http: "+urlString);
  boolean success=false;
  HttpDownloader dnClient = new DownloadClient(urlString, progressDialog);
  dnClient.execute();
  if(dnClient.download(file)) {
   success = true;
  } else {
   String errmsg = dnClient.getErrorMessage();
   log("HTTP Client Error");
   log(errmsg);
   String newUrlString = dnClient.getRedirectUrl();
   if(newUrlString != null && !newUrlString.equals(urlString)) {
    log("HTTP Redirect: " + newUrlString);
    return downloadUrl(newUrlString, file, progressDialog);
   }
  }
  return success;
 }

 /**
  * Copies a window of one tile into the table: it reads rows 0..y0+yy-1 of the first zip entry,
  * skips the first y0 rows, and puts columns x0..x0+xx-1 at table row by+i-y0, column bx. For
  * example, x0=y0=600, xx=yy=600, bx=by=0 reads 1200 rows and places tile rows and columns
  * 600..1199 at table rows and columns 0..599.
  */
 final
 boolean readZipTile(String prefix, int x0, int y0, int xx, int yy, int bx, int by) {
  int ycount = y0 + yy, nbytes;
  String tile_name = prefix + ".hgt.zip";
  File tile_file = new File(dataDir, tile_name);

  // A missing tile starts a background download and fails for now; dataAvailable then stays false,
  // so a later getElevation reads the tile once it has arrived.
  if((!tile_file.exists() || tile_file.length() == 0)) {
   if(downloadEnabled) {
    new DownloadThread(this, tile_file).start();
   }
   return false;
  }

  ZipFile zipFile=null;
  InputStream iStream=null;
  ZipEntry entry;

  if(tile_file.length() == 0) {
   log("srtm3: " + tile_file.getName() + " is empty.");
  } else {
   log("srtm3: open: " + tile_file.getName());
   log("srtm3: size: " + tile_file.length());
   try {
    zipFile = new ZipFile(tile_file.getPath());
    entry = (ZipEntry) zipFile.entries().nextElement();
    iStream = zipFile.getInputStream(entry);
   } catch (IOException zipError) {
    log(zipError.toString());
   }
  }

  // No readable entry means the zip is damaged; deleting it lets the next call download it again.
  if(iStream == null) {
   log("srtm3: delete corrupted zip file.");
   tile_file.delete();
   return false;
  }

  int nbadpoints=0;
  byte[] buffer = new byte[2*(GRID_SIZE + SECOND_GRID)];

  for(int i=0; i<ycount; i++) {
   nbytes = 0;
   // read may return fewer bytes than asked, so it loops until the row is full; end of stream or
   // an IOException leaves a short count, which fails the tile.
   while (nbytes < buffer.length) {
    try {
     int result = iStream.read(buffer, nbytes, buffer.length - nbytes);
     if(result >= 0) {
      nbytes += result;
      continue;
     }
    } catch (IOException zipError) {
     log(zipError.toString());
    }
    break;
   }
   if(nbytes != buffer.length) {
    log("srtm3: read_tile: count = " + nbytes);
    return false;
   }
   if(i >= y0) {
    // table rows are GRID_SIZE+1 samples wide; voids repeat the last valid value of the row
    int datap = (by + i - y0) * (GRID_SIZE + SECOND_GRID) + bx;
    short value;
    // Starts at 0, so voids at the start of a row become 0.
    short lastValid = 0;
    int bi;
    for(int j=0; j<xx; j++) {
     bi = 2 * (x0 + j);
     // Big-endian signed 16-bit; bytes 0x01 0x2C give 300.
     value = (short) (((buffer[bi] & 0xFF) << 8) + (buffer[bi + 1] & 0xFF));
     if(value == NO_DATA_FLAG) {
      nbadpoints++;
     } else {
      lastValid = value;
     }
     elevations[datap + j] = lastValid;
    }
   }
  }

  log("srtm3: bad points = " + nbadpoints);

  // close files
  try {
   iStream.close();
   if(zipFile != null) zipFile.close();
  } catch (IOException e) {
   log(e.toString());
  }
  return true;
 }

 /**
  * Finds the normal (cx, cy, cz) as the cross product of the edges from point 1, then solves the
  * plane equation cx·x + cy·y + cz·z = d for z at (x4, y4). For example, (0,0,10), (1,0,20) and
  * (1,1,30) give normal (-10,-10,1), d = 10, and height 20 at (0.5,0.5).
  */
 private static
 double interpolatePlane(double x1, double y1, double z1,
                         double x2, double y2, double z2,
                         double x3, double y3, double z3,
                         double x4, double y4) {
  double ax = x2 - x1;
  double ay = y2 - y1;
  double az = z2 - z1;
  double bx = x3 - x1;
  double by = y3 - y1;
  double bz = z3 - z1;
  double cx = ay * bz - az * by;
  double cy = az * bx - ax * bz;
  double cz = ax * by - ay * bx;
  double d  = cx * x1 + cy * y1 + cz * z1;
  double z4 = (d - (cx * x4 + cy * y4)) / cz;
  return z4;
 }

 /**
  * Uses the integer parts, with a hemisphere letter and zero padding: lat 5, lon -7 gives
  * "N05W007". initTile passes only whole-degree values here.
  */
 private static
 String tileName(double lat, double lon) {
  String tileName;
  int ilat, ilon;
  ilat = (int) lat;
  ilon = (int) lon;
  if(ilat >= 0) {
   if(ilon >= 0) {
    tileName = format("N%02dE%03d", ilat, ilon);
   } else {
    tileName = format("N%02dW%03d", ilat, -ilon);
   }
  } else {
   if(ilon >= 0) {
    tileName = format("S%02dE%03d", -ilat, ilon);
   } else {
    tileName = format("S%02dW%03d", -ilat, -ilon);
   }
  }
  return tileName;
 }

 static
 String format(String fmt, Object... args) {
  return String.format(Locale.US, fmt, args);
 }

 /**
  * Rounds to the nearest 1/1200-degree node: latitude 47.0005 gives 56400.6 + 0.5, floored to
  * 56401, so 47.000833. Only latitude and longitude are carried over.
  */
 public static
 Location roundToGrid(Location loc) {
  double longitude = loc.getLongitude();
  double latitude = loc.getLatitude();
  Location gloc = new Location(LocationManager.GPS_PROVIDER);
  gloc.setLatitude(Math.floor(latitude * GRID_SIZE + 0.5) / GRID_SIZE);
  gloc.setLongitude(Math.floor(longitude * GRID_SIZE + 0.5) / GRID_SIZE);
  return gloc;
 }

 /**
  * A null url keeps the default prefix; a non-null gridLocation loads the table at once, which may
  * start downloads.
  */
 public
 SrtmTileReader(File downloadFolder, Location gridLocation, String url) {
  dataDir = downloadFolder;

  if(url != null) {
   baseUrl = url;
  }

  minLon =
  maxLon =
  minLat =
  maxLat = 0.0;

  elevations = null;

  if(gridLocation != null) {
   initTile(gridLocation.getLatitude(), gridLocation.getLongitude());
  }
 }

 /**
  * After this, getAverageElevation returns ELEV_EMPTY until the next valid elevation starts a new
  * average.
  */
 public final
 void reset() {
  recentCount = 0;
  recentSum = 0.0;
  average = ELEV_EMPTY;
  for(int i=0; i<recentValues.length; i++) {
   recentValues[i] = 0.0;
  }
 }

 /**
  * Allows at most 64 successful downloads per calendar day, recorded in downloads.txt as a date
  * line and then a count line; a count from an earlier date, or an unreadable file, counts as
  * zero. On success the count is incremented and written back. On failure any partial file is
  * deleted, so that readZipTile does not find a broken tile.
  */
 public final
 boolean downloadTile(File zipFile, ProgressDialog progressDialog) {

  // max 64 downloads per day
  final int MAX_DOWNLOADS_PER_DAY = 64;
  int ndownloads = 0;
  FileReader fread;
  BufferedReader reader;
  String current_date;
  String download_date=null;
  String download_count=null;
  File counter_file;

  Date cd = new GregorianCalendar().getTime();

  current_date = ProtocolCodes.formatDate("yyyy-MM-dd", cd);

  counter_file = new File(dataDir, "downloads.txt");

  if(counter_file.exists()) {
   try {
    fread = new FileReader(counter_file);
    reader = new BufferedReader(fread);
    download_date = reader.readLine();
    download_count = reader.readLine();
    reader.close();
   } catch (Exception e) {
    log("srtm3: " + e.toString());
   }
  }

  if(download_date != null && download_count != null && download_date.equals(current_date)) {
   ndownloads = Integer.parseInt(download_count);
  }

  log("srtm3: downloads today = " + ndownloads);

  if(ndownloads >= MAX_DOWNLOADS_PER_DAY) {
   log("srtm3: MAX_DOWNLOADS_PER_DAY = " + MAX_DOWNLOADS_PER_DAY);
   return false;
  }

  String zip_name = zipFile.getName();

  log("srtm3: download "+zip_name+"  count = "+ndownloads);

  if(progressDialog != null) {
   progressDialog.setMax(1024);
   progressDialog.setProgress(0);
  }

  boolean success = false;
  // The base is split at its first slash: "xs:host/tiles" gives host "host" and path "/tiles/"
  // plus the zip name.
  if(baseUrl.startsWith("xs:")) {
   String xhost = baseUrl.substring(3, baseUrl.indexOf("/"));
   String xpath = baseUrl.substring(baseUrl.indexOf("/")) + "/" + zip_name;
   log("srtm3: xhost = "+xhost);
   log("srtm3: xpath = "+xpath);
   RemoteSession dnClient = new RemoteSession();
   dnClient.setHost(xhost);
   dnClient.resetPort();
   if(dnClient.sendFileCommand(zipFile, xpath)) {
    success = true;
   }
   dnClient.disconnect();
  } else {
   // The name is appended directly, so a plain base URL needs a trailing slash.
   String urlString = baseUrl + zip_name;
   log("srtm3: download " + urlString);
   if (downloadUrl(urlString, zipFile, progressDialog)) {
    success = true;
   }
  }

  if(success) {
   ndownloads++;
   try {
    FileWriter fwrite = new FileWriter(counter_file);
    BufferedWriter writer = new BufferedWriter(fwrite);
    writer.write(current_date);
    writer.newLine();
    writer.write(format("%d", ndownloads));
    writer.newLine();
    writer.close();
   } catch (Exception e) {
    log("srtm3: " + e.toString());
   }
   return true;

  } else {
   log("srtm3: download failed.");
   zip_name = zipFile.getName();
   log("srtm3: delete "+zip_name);
   log("");
   if(zipFile.exists()) {
    zipFile.delete();
   }
   return false;
  }
 }

 /**
  * Centres the square on the nearest half degree: alat 47.8 gives floor(95.6 + 0.5)/2 = 48.0, so
  * the square runs from 47.5 to 48.5; alat 47.3 gives 47.5, so it runs from 47.0 to 48.0.
  */
 final
 void initTile(double alat, double alon) {

  log(format("srtm3: init %.6f  %.6f", alat, alon));

  // If allocation fails, the method returns with the bounds unchanged, and each later getElevation
  // call tries the allocation again.
  if(elevations == null) {
   log("srtm3: allocate table");
   try {
    elevations = new short[DATA_SIZE];
   } catch (OutOfMemoryError e) {
   }
   if(elevations == null) {
    log("srtm3: out of memory");
    return;
   }
  }

  // A call made while a load is running returns at once and leaves that load to finish.
  if(initializing) {
   log("srtm3: init still in progress");
   return;
  }

  initializing = true;
  dataAvailable = false;

  // round to the nearest half degree; the table covers one degree around it
  double half_degree = 0.5;
  double lon0 = Math.floor(alon*2+half_degree)/2;

  half_degree = 0.5;
  double lat0 = Math.floor(alat*2+half_degree)/2;

  minLon = lon0-0.5;
  maxLon = lon0+0.5;
  minLat = lat0-0.5;
  maxLat = lat0+0.5;

  // mark all data points as no-data
  for(int i=0; i<elevations.length; i++) {
   // Cells left over from the previous square, or from a tile that failed, then read as undefined
   // rather than as stale heights.
   elevations[i] = NO_DATA_FLAG;
  }

  log("srtm3: read_data download = "+downloadEnabled);
  log(format("Bounds: %.2f %.2f %.2f %.2f", minLat, maxLat, minLon, maxLon));

  // number of tiles to read depends on whether lon0, lat0 falls
  // on the tile center horizontally, vertically, or at a vertex
  dataAvailable = true;
  // The bounds are whole or half degrees, so each fraction is exactly 0.0 or 0.5, and exactly one
  // of the four cases below runs.
  double lat_frac = Math.abs(minLat) % 1.0;
  double lon_frac = Math.abs(minLon) % 1.0;
  String tile_name,tile_name2,tile_name3,tile_name4;

  if(lat_frac == 0.0 && lon_frac == 0.0)
  {
   // one tile
   tile_name = tileName(minLat, minLon);
   log("");
   log(format("srtm3: %s(%d,%d,%d,%d)", tile_name, 0,0,1200,1200));
   log("");
   if(!readZipTile(tile_name, 0,0, 1200,1200, 0,0)) dataAvailable = false;
  }

  if(lat_frac == 0.5 && lon_frac == 0.0)
  {
   // two tiles stacked vertically
   double dir = -0.5;
   // The tile at maxLat-0.5 gives its rows 600..1199 for table rows 0..599, and the tile at
   // minLat-0.5 gives its rows 0..599 for table rows 600..1199.
   tile_name  = tileName(maxLat+dir, minLon);
   tile_name2 = tileName(minLat+dir, minLon);
   log("");
   log(format("srtm3: %s(%d,%d,%d,%d)", tile_name, 0,600,1200,600));
   log(format("srtm3: %s(%d,%d,%d,%d)", tile_name2, 0,0,1200,600));
   log("");
   if(!readZipTile(tile_name,  0,600, 1200,600,  0,0)) dataAvailable = false;
   if(!readZipTile(tile_name2, 0,  0, 1200,600,  0,600)) dataAvailable = false;
  }

  if(lat_frac == 0.0 && lon_frac == 0.5)
  {
   // two tiles stacked horizontally
   double dir = -0.5;
   // The same split applies to columns: the tile at minLon-0.5 gives columns 600..1199 for table
   // columns 0..599, and the next tile gives columns 0..599 for 600..1199.
   tile_name  = tileName(minLat, minLon+dir);
   tile_name2 = tileName(minLat, maxLon+dir);
   log("");
   log(format("srtm3: %s(%d,%d,%d,%d)", tile_name, 600,0,600,1200));
   log(format("srtm3: %s(%d,%d,%d,%d)", tile_name2, 0,0,600,1200));
   log("");
   if(!readZipTile(tile_name, 600,0, 600,1200, 0,0)) dataAvailable = false;
   if(!readZipTile(tile_name2, 0,0, 600,1200, 600,0)) dataAvailable = false;
  }

  if(lat_frac == 0.5 && lon_frac == 0.5)
  {
   // four tiles stacked
   double lon_dir = -0.5;
   double lat_dir = -0.5;
   // Each tile gives one 600×600 quarter, with rows and columns split as in the two-tile cases.
   tile_name  = tileName(maxLat+lat_dir, minLon+lon_dir);
   tile_name2 = tileName(maxLat+lat_dir, maxLon+lon_dir);
   tile_name3 = tileName(minLat+lat_dir, minLon+lon_dir);
   tile_name4 = tileName(minLat+lat_dir, maxLon+lon_dir);
   log("");
   log(format("srtm3: %s(%3d,%3d)", tile_name, 600,600,600,600));
   log(format("srtm3: %s(%3d,%3d)", tile_name2, 0,600,600,600));
   log(format("srtm3: %s(%3d,%3d)", tile_name3, 600,0,600,600));
   log(format("srtm3: %s(%3d,%3d)", tile_name4, 0,0,600,600));
   log("");
   if(!readZipTile(tile_name,  600,600, 600,600,0,0)) dataAvailable = false;
   if(!readZipTile(tile_name2, 0,  600, 600,600,600,0)) dataAvailable = false;
   if(!readZipTile(tile_name3, 600,0,   600,600,0,600)) dataAvailable = false;
   if(!readZipTile(tile_name4, 0,0,     600,600,600,600)) dataAvailable = false;
  }

  if(!dataAvailable) {
   log("srtm3: data not available (read errors)");
  }

  initializing = false;

 }

 public final
 double getElevation(double alat, double alon) {
  double e1, e2;

  // Leaving the current square reloads the table around the new position; so does missing data,
  // so that a tile downloaded in the meantime is read.
  if(elevations == null || !dataAvailable || alon < minLon || alon > maxLon || alat < minLat || alat > maxLat) {
   initTile(alat, alon);
  }

  if(!dataAvailable) {
   log("srtm3: data not available");
   return ELEV_EMPTY;
  }

  // linear interpolation
  double row = (alon-minLon) * GRID_SIZE;
  double col = (maxLat-alat) * GRID_SIZE;
  int ix1 = Math.min((int) row, GRID_SIZE-1);
  int iy1 = Math.min((int) col, GRID_SIZE-1);
  int ix2 = ix1+1;
  int iy2 = iy1+1;
  double x1 = (double) ix1;
  double y1 = (double) iy1;
  double x2 = (double) ix2;
  double y2 = (double) iy2;
  short nw = elevations[ix1+iy1*(GRID_SIZE+1)];
  short ne = elevations[ix2+iy1*(GRID_SIZE+1)];
  short se = elevations[ix2+iy2*(GRID_SIZE+1)];
  short sw = elevations[ix1+iy2*(GRID_SIZE+1)];

  if(nw == -32768 || ne == -32768 || se == -32768 || sw == -32768) {
   log("srtm3: result = undefined");
   return ELEV_EMPTY;
  }

  // The cell is split along both diagonals and the two plane estimates are averaged. With fx =
  // row-x1 and fy = col-y1, test1 equals fy - fx, and a negative value selects triangle nw-ne-se.
  // test2 equals 1 - fx - fy, and a negative value selects ne-se-sw. For fx 0.75 and fy 0.25,
  // test1 is -0.5, giving nw-ne-se, and test2 is 0, giving ne-sw-nw.
  double test1 = Math.signum((x1 - x2)*(y1 - col) - (x1 - row)*(y1 - y2));
  if(test1 < 0.0) {
   e1 = interpolatePlane(x1, y1, nw, x2, y1, ne, x2, y2, se, row, col);
  } else {
   e1 = interpolatePlane(x1, y1, nw, x2, y2, se, x1, y2, sw, row, col);
  }

  double test2 = Math.signum((x2 - x1)*(y1 - col) - (x2 - row)*(y1 - y2));
  if(test2 < 0.0) {
   e2 = interpolatePlane(x2, y1, ne, x2, y2, se, x1, y2, sw, row, col);
  } else {
   e2 = interpolatePlane(x2, y1, ne, x1, y2, sw, x1, y1, nw, row, col);
  }

  double result = (e1+e2)/2.0;
  return result;
 }

 /**
  * Keeps a running mean in a ring of eight: the slot about to be overwritten is subtracted from
  * recentSum before the new value is added. Until the ring is full, the sum is divided by the
  * count, so 100, 110 and 120 give 110. An ELEV_EMPTY result leaves the ring untouched and returns
  * the previous average.
  */
 public final
 double getAverageElevation(Location loc) {
  double e = getElevation(loc.getLatitude(), loc.getLongitude());
  if(e != ELEV_EMPTY) {
   int index = recentCount % recentValues.length;
   recentSum = recentSum - recentValues[index] + e;
   recentValues[index] = e;
   recentCount++;
   if(recentCount < recentValues.length) {
    average = recentSum / recentCount;
   } else {
    average = recentSum / recentValues.length;
   }
  }
  return average;
 }

 public final
 double getElevationAt(Location loc) {
  return getElevation(loc.getLatitude(), loc.getLongitude());
 }

 public final
 void setDownloadEnabled(boolean enable) {
  downloadEnabled = enable;
 }

}
