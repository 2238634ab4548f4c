// Stand-in for the Google Maps client of Google Play services: the binder proxy of
// the map (IGoogleMapDelegate).
package unnamed;

import android.os.IBinder;

public final class GoogleMapProxy extends RemoteProxy {

    public GoogleMapProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }
}
