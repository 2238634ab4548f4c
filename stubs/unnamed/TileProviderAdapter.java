// Stand-in for the Google Maps client of Google Play services: the binder through which the
// renderer asks the app's TileProvider for tiles (ITileProviderDelegate.Stub).
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

public final class TileProviderAdapter extends Binder implements IInterface {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.ITileProviderDelegate";

    private final TileProvider provider;

    public TileProviderAdapter(TileProvider provider) {
        this.provider = provider;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Code 1: getTile(x, y, zoom). */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Tile tile = provider.getTile(data.readInt(), data.readInt(), data.readInt());
        reply.writeNoException();
        ParcelHelper.writeParcelable(reply, tile);
        return true;
    }
}
