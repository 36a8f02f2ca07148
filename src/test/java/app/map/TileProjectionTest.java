package app.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Web Mercator tile indices the map's cache paths (<z>/<x>.<y>.png) are built from. */
public class TileProjectionTest {
	@Test
	public void tileIndicesAndTheirLimits() {
		// With 256-pixel tiles at zoom 12 the world is 4096 tiles wide, so indices run from 0 to
		// 4095.
		TileProjection p = new TileProjection(256);
		p.setZoom(12);
		// 49.5 N 6.5 E lies in tile 2121/1397 at zoom 12, as the tile servers number them.
		assertEquals(2121, p.lonToTileX(6.5));
		assertEquals(1397, p.latToTileY(49.5));
		// The east edge and latitudes past the Mercator limit stay on the last and first tiles.
		assertEquals(4095, p.lonToTileX(180));
		assertEquals(0, p.latToTileY(89));
		assertEquals(4095, p.latToTileY(-89));
		// Pixels convert back to the same place.
		assertEquals(49.5, p.pixelYToLat(p.latToPixelY(49.5)), 1e-9);
		assertEquals(6.5, p.pixelXToLon(p.lonToPixelX(6.5)), 1e-9);
	}
}
