// Stand-in for the Google Maps client of Google Play services: the binder proxy of
// a tile overlay (ITileOverlayDelegate).
package unnamed;

import android.os.IBinder;

public final class TileOverlayProxy extends RemoteProxy {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.ITileOverlayDelegate";

    public TileOverlayProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
