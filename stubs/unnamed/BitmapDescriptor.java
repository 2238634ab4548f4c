// Stand-in for the Google Maps client of Google Play services: a marker image the renderer made
// from a bitmap (BitmapDescriptor).
package unnamed;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class BitmapDescriptor {
    public final IObjectWrapper wrapper;

    // kind is not used.
    public BitmapDescriptor(IObjectWrapper wrapper, int kind) {
        this.wrapper = wrapper;
    }
}
