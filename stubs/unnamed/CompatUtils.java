// Stand-in for the Google Maps client of Google Play services: CameraUpdateFactory's delegate,
// which the maps initializer sets, newLatLngZoom, and the Preconditions checks the client makes.
package unnamed;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

public final class CompatUtils {
    public static RemoteProxy cameraUpdateFactory;

    /** The camera update for GoogleMap.moveCamera. */
    public static IObjectWrapper newLatLngZoom(LatLng target, float zoom) {
        // Gives the raw wrapper, where the real newLatLngZoom returns a CameraUpdate holding it.
        RemoteProxy factory = cameraUpdateFactory;
        checkNotNull(factory, "CameraUpdateFactory is not initialized");
        Parcel data = factory.obtainParcel();
        ParcelHelper.writeParcelable(data, target);
        data.writeFloat(zoom);
        Parcel reply = factory.call(data, 9);
        IObjectWrapper update = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        requireNotNull(update);
        return update;
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void requireNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
    }
}
