// Stand-in for the Google Maps client of Google Play services: the map's UI settings
// (UiSettings), whose calls are transactions on the renderer's IUiSettingsDelegate.
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class UiSettings {
    public final UiSettingsProxy delegate;

    public UiSettings(UiSettingsProxy delegate) {
        this.delegate = delegate;
    }

    /** setMyLocationButtonEnabled(false). */
    public final void disableMyLocationButton() {
        try {
            Parcel data = delegate.obtainParcel();
            data.writeInt(0);
            delegate.transactVoid(data, 3);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
