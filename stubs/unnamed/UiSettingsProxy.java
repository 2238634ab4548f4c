// Stand-in for the Google Maps client of Google Play services: the binder proxy of
// the map's UI settings (IUiSettingsDelegate).
package unnamed;

import android.os.IBinder;

public final class UiSettingsProxy extends RemoteProxy {
    static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IUiSettingsDelegate";

    public UiSettingsProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
