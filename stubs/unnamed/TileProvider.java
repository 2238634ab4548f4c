// Stand-in for the Google Maps client of Google Play services: the source of an overlay's tiles
// (TileProvider).
package unnamed;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
