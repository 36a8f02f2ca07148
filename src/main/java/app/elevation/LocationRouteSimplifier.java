/*
 * Scores each point of a Location track by its distance from the line through the segment's end
 * points, for RouteSimplifier's tolerance test.
 */
package app.elevation;

import android.location.Location;

final
class LocationRouteSimplifier extends RouteSimplifier {

 final Location[] points;

 LocationRouteSimplifier(double tolerance, Location[] points) {
  super(tolerance);
  this.points = points;
 }

 @Override
 public final
 double pointScore(int i1, int i2, int i) {
  return TrackUtils.triangleHeight(points[i1], points[i2], points[i]);
 }

}
