/*
 * RouteSimplifier that scores the middle of three points by the triangle height TrackUtils
 * computes from their positions; minDistance goes to the base class.
 */
package com.cyratia.stracks;

import app.elevation.RouteSimplifier;
import app.elevation.TrackUtils;
import dalvofen.TrackPoint;

final class TriplePointCost extends RouteSimplifier {
  final TrackPoint[] points;

  TriplePointCost(double minDistance, TrackPoint[] trackPoints) {
    super(minDistance);
    this.points = trackPoints;
  }

  @Override
  public final double pointScore(int i0, int i1, int i2) {
    return TrackUtils.triangleHeight(
            points[i0].getPosition(),
            points[i1].getPosition(),
            points[i2].getPosition()
    );
  }
}
