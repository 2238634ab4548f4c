// Stand-in for the Google Maps client of Google Play services: the binder proxy of
// the map (IGoogleMapDelegate).
package unnamed;

import android.os.IBinder;

public final class GoogleMapProxy extends RemoteProxy {
    static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IGoogleMapDelegate";

    public GoogleMapProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
