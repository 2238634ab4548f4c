// Stand-in for the Google Maps client of Google Play services: the polyline delegate interface
// (IPolylineDelegate).
package unnamed;

import android.os.IInterface;

public interface PolylineDelegate extends IInterface {
}
