package com.cyratia.activity;

import app.map.TouchGestureHandler;

/**
 * Map gesture handler: a two-finger move rotates and scales, a single tap resets rotation, and a
 * double tap runs a delayed action through ExportTask.
 */
final class ZoomGestureListener extends TouchGestureHandler
{
    float scale;
    double startAngle;
    double lastAngle;
    double startDistance;
    double startRotation;
    int baseZoom;
    final WayPointMapView host;

    /**
     * Construct a gesture listener for the given map view.
     */
    ZoomGestureListener(WayPointMapView _host)
    {
        // -1 means no gesture is in progress.
        baseZoom = -1;
        scale = 1f;
        host = _host;
    }

    /**
     * Callback method to be invoked when a double tap has occurred.
     *
     * @param x the x coordinate of the tap
     * @param y the y coordinate of the tap
     */
    @Override public final void onDoubleTap(int x, int y)
    {
        new ExportTask(x, y, 2, this).launch();
    }

    /**
     * Callback method to be invoked when the finger movement on the screen
     * has terminated.
     */
    @Override public final void onRotateEnd()
    {
        // Scale is turned into zoom steps with log2, e.g. zoom 12 at scale 2 gives 13, and at
        // scale 0.5 gives 11.
        double zoom = (double) baseZoom + (Math.log(scale) / Math.log(2));
        // The offset rounds to the nearest level, leaning up when zooming in (0.6) and down when
        // zooming out (0.4).
        zoom += (scale > 1) ? 0.6 : 0.4;
        int level = (int) zoom;
        host.activity.mapView.animateZoom(level);
        baseZoom = -1;
    }

    /**
     * Callback method to be invoked when the finger movement on the screen
     * has just started.
     *
     * @param x the x coordinate of the first finger
     * @param y the y coordinate of the first finger
     */
    @Override public final void onRotateStart(double x, double y)
    {
        // x is used as the finger angle in radians and y as the finger distance.
        startAngle = x;
        lastAngle = x;
        startDistance = y;
        baseZoom = host.activity.mapView.getZoom();
        startRotation = host.activity.mapView.getRotation();
    }

    /**
     * Callback method to be invoked when the finger movement on the screen is
     * ongoing.
     *
     * @param x the x coordinate of the first finger
     * @param y the y coordinate of the first finger
     */
    @Override public final void onRotate(double x, double y)
    {
        double rotation = Math.toDegrees(startAngle - x);
        double drag = Math.toDegrees(lastAngle - x);
        // The scale is the current distance over the start distance, so a start distance of zero
        // gives an infinite scale.
        scale = (float) (y / startDistance);
        host.activity.mapView.setScale(scale);
        lastAngle = x;
        rotation = startRotation + rotation;
        host.activity.mapView.setRotation((float) rotation);
    }

    /**
     * Callback method to be invoked when a single tap has occurred.
     *
     * @param x the x coordinate of the tap
     * @param y the y coordinate of the tap
     */
    @Override public final void onSingleTap(int x, int y)
    {
        // Rotate Map to zero degree
        host.activity.mapView.rotateTo(0.0F);
    }
}
