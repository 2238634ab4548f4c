// Stand-in for the Google Maps client of Google Play services: the binder stub through which the
// renderer calls the map listeners MainMap registers (the IOnMapClickListener.Stub family); it
// hands each call to MainMap's handling (LocationCallbackHandler, MarkerMover).
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evvara.skyprayers.MainMap;
import com.google.android.gms.maps.model.LatLng;

public final class CallbackStub extends Binder implements IInterface {
    /** The listener interface of each kind, after "com.google.android.gms.maps.internal.". */
    private static final String[] LISTENERS = {"IOnMarkerClickListener", null, "IOnMarkerDragListener",
            "IOnMyLocationButtonClickListener", "IOnCameraMoveListener", "IOnMapClickListener", "IOnMapLongClickListener"};

    public final MainMap activity;
    public final int kind;
    public final LocationCallbackHandler handler;

    /** The map-loaded callback. */
    public CallbackStub(LocationCallbackHandler handler) {
        this.activity = handler.activity;
        this.kind = -1;
        this.handler = handler;
        attachInterface(this, "com.google.android.gms.maps.internal.IOnMapLoadedCallback");
    }

    public CallbackStub(MainMap activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        this.handler = null;
        attachInterface(this, "com.google.android.gms.maps.internal." + LISTENERS[kind]);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 3) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        switch (kind) {
            case -1: // onMapLoaded
                handler.onMapLoaded();
                break;
            // onMarkerDrag (code 2) is dropped here, where the real drag listener stub passes it
            // on to onMarkerDrag.
            case 2: // onMarkerDragStart (1), onMarkerDrag (2), onMarkerDragEnd (3)
                if (code == 1) {
                    MarkerMover.onMarkerDragStart(activity);
                } else if (code == 3) {
                    MarkerMover.onMarkerDragEnd(activity);
                }
                break;
            case 5: // onMapClick
            case 6: // onMapLongClick
                MarkerMover.moveTo(activity, ParcelHelper.readParcelable(data, LatLng.CREATOR));
                break;
            default: // 0 onMarkerClick and 3 onMyLocationButtonClick, which the renderer never calls; 4 onCameraMove
                break;
        }
        reply.writeNoException();
        return true;
    }
}
