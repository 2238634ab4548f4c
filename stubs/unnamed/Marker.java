// Stand-in for the Google Maps client of Google Play services: a marker (Marker), whose calls are
// transactions on the renderer's IMarkerDelegate.
package unnamed;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

/**
 * Sends each call as a binder transaction on its delegate and turns RemoteException into
 * RuntimeRemoteException, as the library does, but offers only nine of the library Marker's
 * methods and makes the delegate public.
 */
public final class Marker {
    public final MarkerProxy delegate;

    public Marker(MarkerProxy delegate) {
        this.delegate = delegate;
    }

    public final void setPosition(LatLng position) {
        Parcel data = delegate.obtainParcel();
        ParcelHelper.writeParcelable(data, position);
        delegate.call(data, 3).recycle();
    }

    public final LatLng getPosition() {
        Parcel reply = delegate.call(delegate.obtainParcel(), 4);
        LatLng position = ParcelHelper.readParcelable(reply, LatLng.CREATOR);
        reply.recycle();
        return position;
    }

    public final void setTitle(String title) {
        Parcel data = delegate.obtainParcel();
        data.writeString(title);
        delegate.call(data, 5).recycle();
    }

    public final void showInfoWindow() {
        delegate.call(delegate.obtainParcel(), 11).recycle();
    }

    public final void hideInfoWindow() {
        delegate.call(delegate.obtainParcel(), 12).recycle();
    }

    public final void setIcon(BitmapDescriptor icon) {
        Parcel data = delegate.obtainParcel();
        ParcelHelper.writeStrongInterface(data, icon.wrapper);
        delegate.call(data, 18).recycle();
    }

    public final void setAnchor(float u, float v) {
        Parcel data = delegate.obtainParcel();
        data.writeFloat(u);
        data.writeFloat(v);
        delegate.call(data, 19).recycle();
    }

    public final void setRotation(float rotation) {
        Parcel data = delegate.obtainParcel();
        data.writeFloat(rotation);
        delegate.call(data, 22).recycle();
    }

    public final void setZIndex(float zIndex) {
        Parcel data = delegate.obtainParcel();
        data.writeFloat(zIndex);
        delegate.call(data, 27).recycle();
    }
}
