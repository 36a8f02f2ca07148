/*
 * Simplifies Location tracks: simplifyRoute appends the points that LocationRouteSimplifier keeps,
 * in track order, and triangleHeight is its point score.
 */
package app.elevation;

import android.location.Location;

import java.util.Vector;

public abstract class TrackUtils {

 public static
 int simplifyRoute(Location[] trk, Vector tlist, double tolerance) {
  int npoints = trk.length;
  LocationRouteSimplifier simple = new LocationRouteSimplifier(tolerance, trk);
  int[] indices = new int[npoints];
  int count = simple.simplify(indices, npoints);
  for (int i=0; i<count; i++) {
   int j = indices[i];
   tlist.add(trk[j]);
  }
  return count;
 }

 public static
 double triangleHeight(Location p1, Location p2, Location p3) {
  // Heron's formula gives the triangle's area; height is the distance of p3, in metres, from the
  // line p1–p2.
  double a = p2.distanceTo(p3);
  double b = p3.distanceTo(p1);
  double c = p1.distanceTo(p2);
  double p = (a + b + c) / 2.0;
  double area = Math.sqrt(p*(p-a)*(p-b)*(p-c));
  double height = 2.0 * area / c;
  return height;
 }

}
