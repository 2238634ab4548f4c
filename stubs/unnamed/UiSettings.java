// Stand-in for the Google Maps client of Google Play services: the map's UI settings
// (UiSettings), whose calls are transactions on the renderer's IUiSettingsDelegate.
package unnamed;

import android.os.Parcel;

/**
 * Offers no other setting, unlike Play services' UiSettings.
 */
public final class UiSettings {
    public final UiSettingsProxy delegate;

    public UiSettings(UiSettingsProxy delegate) {
        this.delegate = delegate;
    }

    /** setMyLocationButtonEnabled(false). */
    public final void disableMyLocationButton() {
        Parcel data = delegate.obtainParcel();
        data.writeInt(0);
        delegate.call(data, 3).recycle();
    }
}
