// Stand-in for the Google Maps client of Google Play services: the bitmap descriptor factory
// interface (IBitmapDescriptorFactoryDelegate).
package unnamed;

import android.os.IInterface;

/**
 * Declares no calls, unlike the real delegate, which offers fromBitmap and similar factories.
 */
public interface IBitmapDescriptorFactoryDelegate extends IInterface {
}
