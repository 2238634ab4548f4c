// Stand-in for the Google Maps client of Google Play services: a polyline (Polyline); MainMap
// drives its IPolylineDelegate directly.
package unnamed;

/**
 * Offers no methods, unlike Play services' Polyline; only the delegate.
 */
public final class Polyline {
    public final PolylineDelegate delegate;

    public Polyline(PolylineDelegate delegate) {
        this.delegate = delegate;
    }
}
