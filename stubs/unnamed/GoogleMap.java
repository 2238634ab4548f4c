// Stand-in for the Google Maps client of Google Play services: the map object (GoogleMap), whose
// calls are transactions on the renderer's IGoogleMapDelegate.
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMap {
    public final GoogleMapProxy delegate;
    private UiSettings uiSettings;

    public GoogleMap(GoogleMapProxy delegate) {
        this.delegate = delegate;
    }

    public final CameraPosition getCameraPosition() {
        Parcel reply = delegate.call(delegate.obtainParcel(), 1);
        CameraPosition position = ParcelHelper.readParcelable(reply, CameraPosition.CREATOR);
        reply.recycle();
        return position;
    }

    /** update comes from CompatUtils.newLatLngZoom. */
    public final void moveCamera(IObjectWrapper update) {
        // Takes the wrapper itself, where the real moveCamera takes a CameraUpdate.
        Parcel data = delegate.obtainParcel();
        ParcelHelper.writeStrongInterface(data, update);
        delegate.call(data, 4).recycle();
    }

    public final Marker addMarker(MarkerOptions options) {
        IBinder binder = addObject(11, options);
        return binder == null ? null : new Marker(new MarkerProxy(binder));
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        IBinder binder = addObject(13, options);
        return binder == null ? null : new TileOverlay(new TileOverlayProxy(binder));
    }

    public final void setMapType(int type) {
        Parcel data = delegate.obtainParcel();
        data.writeInt(type);
        delegate.call(data, 16).recycle();
    }

    public final void setMyLocationEnabled(boolean enabled) {
        Parcel data = delegate.obtainParcel();
        data.writeInt(enabled ? 1 : 0);
        delegate.call(data, 22).recycle();
    }

    public final UiSettings getUiSettings() {
        if (uiSettings == null) {
            Parcel reply = delegate.call(delegate.obtainParcel(), 25);
            uiSettings = new UiSettings(new UiSettingsProxy(reply.readStrongBinder()));
            reply.recycle();
        }
        return uiSettings;
    }

    private IBinder addObject(int code, Parcelable options) {
        Parcel data = delegate.obtainParcel();
        ParcelHelper.writeParcelable(data, options);
        Parcel reply = delegate.call(data, code);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }
}
