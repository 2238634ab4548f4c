// Stand-in for the Google Maps client of Google Play services: the binder proxy of the bitmap
// descriptor factory (IBitmapDescriptorFactoryDelegate).
package unnamed;

import android.os.IBinder;

public final class BitmapDescriptorFactoryProxy extends RemoteProxy implements IBitmapDescriptorFactoryDelegate {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate";

    public BitmapDescriptorFactoryProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
