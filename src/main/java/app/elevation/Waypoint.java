/*
 * Holds a waypoint's code, category, name and Location, and stores it as one space-separated text
 * line: code, category, name with spaces turned into "~", then longitude, latitude and altitude.
 * save writes that line, and load reads it back and turns "~" into spaces again.
 */
package app.elevation;

import android.location.Location;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

public final
class Waypoint {

 // members
 String name;
 String code;
 String category;
 Location location;

 // constructors
 public Waypoint() {
  name = "";
  code = "";
  category = "";
  location = new Location("waypoint");
 }

 public Waypoint(String waypointName, String waypointCode, String waypointCategory,
                 double longitude, double latitude, double altitude) {
  name = waypointName;
  code = waypointCode;
  category = waypointCategory;
  location = new Location("waypoint");
  location.setLongitude(longitude);
  location.setLatitude(latitude);
  location.setAltitude(altitude);
 }

 // public methods
 public final Location getLocation() { return location; }
 public final String getName() { return name; }
 public final double getLatitude() { return location.getLatitude(); }
 public final double getLongitude() { return location.getLongitude(); }
 public final double getAltitude() { return location.getAltitude(); }

 /**
  * Reads only the first line, and parses each number as a float before widening, so precision is
  * that of a float. Any exception, such as a missing file or too few tokens, is swallowed; the
  * fields are assigned only after every value has been parsed, so the waypoint is then unchanged.
  */
 public final
 void load(File file) {
  try {
   FileReader fread = new FileReader(file);
   BufferedReader reader = new BufferedReader(fread);

   String line = reader.readLine();
   String tokens[] = line.split(" ");

   String wcode = tokens[0];
   String wcategory = tokens[1];
   String wname = tokens[2].replaceAll("~", " ");

   double wlon = Float.parseFloat(tokens[3]);
   double wlat = Float.parseFloat(tokens[4]);
   double walt = Float.parseFloat(tokens[5]);

   Location wlocation = new Location("waypoint");
   wlocation.setLongitude(wlon);
   wlocation.setLatitude(wlat);
   wlocation.setAltitude(walt);

   code = wcode;
   category = wcategory;
   name = wname;
   location = wlocation;

   reader.close();

  } catch (Exception e) {
  }
 }

 /** Writes the waypoint's line into the file; false when the file cannot be written. */
 public final
 boolean save(File file) {
  String wname = name.replaceAll(" ", "~");
  double wlon = location.getLongitude();
  double wlat = location.getLatitude();
  double walt = location.getAltitude();
  // Locale.US keeps a decimal point so that load can parse the line; longitude and latitude get
  // five decimals, altitude one.
  String line = String.format(Locale.US, "%s %s %s %.5f %.5f %.1f",
   code, category, wname, wlon, wlat, walt);
  try {
   FileWriter fwrite = new FileWriter(file, false);
   BufferedWriter writer = new BufferedWriter(fwrite);
   writer.write(line);
   writer.newLine();
   writer.close();
  } catch (Exception e) {
   return false;
  }
  return true;
 }

}
