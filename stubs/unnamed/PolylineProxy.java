// Stand-in for the Google Maps client of Google Play services: the binder proxy of a polyline
// (IPolylineDelegate).
package unnamed;

import android.os.IBinder;

public final class PolylineProxy extends RemoteProxy implements PolylineDelegate {

    public PolylineProxy(IBinder remote, String descriptor, int kind) {
        super(remote, descriptor, kind);
    }
}
