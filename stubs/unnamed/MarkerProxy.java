// Stand-in for the Google Maps client of Google Play services: the binder proxy of
// a marker (IMarkerDelegate).
package unnamed;

import android.os.IBinder;

public final class MarkerProxy extends RemoteProxy {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    public MarkerProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
