// Stand-in for the Google Maps client of Google Play services: where the maps initializer keeps
// the bitmap descriptor factory (BitmapDescriptorFactory's delegate).
package unnamed;

public final class BitmapDescriptorFactoryHolder {
    public static IBitmapDescriptorFactoryDelegate delegate;
}
