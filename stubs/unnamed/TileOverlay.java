// Stand-in for the Google Maps client of Google Play services: a tile overlay (TileOverlay);
// MainMap drives its ITileOverlayDelegate directly.
package unnamed;

/**
 * Offers no methods, unlike Play services' TileOverlay; only the delegate.
 */
public final class TileOverlay {
    public final TileOverlayProxy delegate;

    public TileOverlay(TileOverlayProxy delegate) {
        this.delegate = delegate;
    }
}
