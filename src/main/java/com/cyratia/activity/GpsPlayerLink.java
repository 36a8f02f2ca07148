/*
 * A package-local subclass of BitmapTinter that adds no members of its own.
 */
package com.cyratia.activity;

import app.util.BitmapTinter;

final class GpsPlayerLink extends BitmapTinter {
}
