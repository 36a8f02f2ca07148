/*
 * Holds a fixed store of bitmaps keyed by long values, with head, tail, count and version counters
 * that start at zero; recycleAll frees every held bitmap and returns the store to that empty
 * state.
 */
package app.map;

import android.graphics.Bitmap;

final class BitmapCache {
    final TileMapView map;
    long[] keys;
    Bitmap[] bitmaps;
    int headIndex;
    int tailIndex;
    int count;
    int version;

    BitmapCache(TileMapView tileMapView, int size) {
        this.map = tileMapView;
        this.keys = null;
        this.bitmaps = null;
        this.headIndex = 0;
        this.tailIndex = 0;
        this.count = 0;
        this.version = 0;
        // Both arrays get twice the requested size, so a size of 8 gives 16 parallel slots.
        this.keys = new long[size *= 2];
        this.bitmaps = new Bitmap[size];
        this.headIndex = 0;
        this.tailIndex = 0;
        this.count = 0;
        this.version = 0;
    }

    final void recycleAll() {
        for (int i = 0; i < this.bitmaps.length; ++i) {
            if (this.bitmaps[i] != null) {
                this.bitmaps[i].recycle();
            }
            this.keys[i] = 0;
            this.bitmaps[i] = null;
        }
        this.headIndex = 0;
        this.tailIndex = 0;
        this.count = 0;
        this.version = 0;
    }
}
