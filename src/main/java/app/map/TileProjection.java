/*
 * Converts longitude and latitude to spherical Mercator pixel and tile coordinates and back at the
 * current zoom. setZoom sets the world width in pixels and the highest tile index that every
 * conversion uses; until then, zoom 0 gives a single tile of tileSize pixels.
 */
package app.map;

/**
 * 구면 메르카토르 투영 유틸리티 클래스.
 */
public final class TileProjection {
    int mTileSize;
    long mWorldSize;
    long mMaxIndex;
    int mZoom;

    public TileProjection(int tileSize) {
        this.mTileSize  = tileSize;
        mZoom      = 0;
        mWorldSize = ( long ) this.mTileSize << 0;
        mMaxIndex  = (1L << 0) - 1;
    }

    public final long getTileCount() {
        return 1L << mZoom;
    }

    public final void setZoom(int zoom) {
        mZoom      = zoom;
        // The shift is done in long, so large zooms do not overflow mWorldSize.
        mWorldSize = ( long ) mTileSize << zoom;
        mMaxIndex  = (1L << zoom) - 1;
    }

    public final double lonToPixelX(double lon) {
        // With tile size 256 at zoom 1 the world is 512 pixels wide, so longitude 0 maps to pixel
        // 256 and tile 1.
        return ((lon + 180.0 ) / 360.0 ) * mWorldSize;
    }

    public final long lonToTileX(double lon) {
        // Longitude 180 gives pixel 512 and tile 2, which the clamp to mMaxIndex turns into 1.
        return ( long ) Math.min(Math.max(0.0, lonToPixelX(lon)) / mTileSize, mMaxIndex);
    }

    public final double pixelXToLon(double px) {
        if (px < 0.0) px = 0.0;
        if (px > mWorldSize) px = mWorldSize;
        return (px / mWorldSize - 0.5) * 360.0;
    }

        public final double latToPixelY(double lat) {
        double sy = Math.sin(lat * (Math.PI / 180.0));
        double y = (0.5 - Math.log((1.0 + sy) / (1.0 - sy)) / (4.0 * Math.PI)) * mWorldSize;
        // Clamping matters near the poles, where the logarithm grows without bound; latitude 0
        // maps to half the world height.
        if (y < 0.0) y = 0.0;
        if (y > mWorldSize) y = mWorldSize;
        return y;
    }

    public final long latToTileY(double lat) {
        return ( long ) Math.min(Math.max(0.0, latToPixelY(lat)) / mTileSize, mMaxIndex);
    }
    public final double pixelYToLat(double py) {
        if (py < 0.0) py = 0.0;
        if (py > mWorldSize) py = mWorldSize;
        return 90.0 - Math.atan(
                Math.exp(-(0.5 - py / mWorldSize) * (2.0 * Math.PI))
        ) * 360.0 / Math.PI;
    }
}
