// Stand-in for the Google Maps client of Google Play services: the options of a new tile overlay
// (TileOverlayOptions), parcelled to the renderer, which keeps them as the overlay's state.
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no visibility or transparency, unlike Play services' TileOverlayOptions.
 */
public final class TileOverlayOptions implements Parcelable {
    /** A TileProviderAdapter in the app; a proxy of it in the renderer. */
    public IInterface tileProviderDelegate;
    public float zIndex;
    public boolean fadeIn = true;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeStrongInterface(dest, tileProviderDelegate);
        dest.writeFloat(zIndex);
        dest.writeInt(fadeIn ? 1 : 0);
    }

    public static final Creator<TileOverlayOptions> CREATOR = new Creator<TileOverlayOptions>() {
        @Override
        public TileOverlayOptions createFromParcel(Parcel source) {
            TileOverlayOptions options = new TileOverlayOptions();
            IBinder provider = source.readStrongBinder();
            options.tileProviderDelegate = provider == null ? null : new RemoteProxy(provider, TileProviderAdapter.DESCRIPTOR);
            options.zIndex = source.readFloat();
            options.fadeIn = source.readInt() != 0;
            return options;
        }

        @Override
        public TileOverlayOptions[] newArray(int size) {
            return new TileOverlayOptions[size];
        }
    };
}
