// Stand-in for the Google Maps client of Google Play services: the options of a new marker
// (MarkerOptions), parcelled to the renderer, which keeps them as the marker's state.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the library's MarkerOptions, a SafeParcelable with chained setters that also carries
 * title, snippet, alpha and visibility, this stub has public fields and parcels only these eight,
 * read back in the same order.
 */
public final class MarkerOptions implements Parcelable {
    public LatLng position;
    public float rotation;
    public BitmapDescriptor icon;
    public float anchorU = 0.5F;
    public float anchorV = 1.0F;
    public boolean draggable;
    public float zIndex;
    public boolean flat;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeParcelable(dest, position);
        dest.writeFloat(rotation);
        dest.writeStrongBinder(icon == null ? null : icon.wrapper.asBinder());
        dest.writeFloat(anchorU);
        dest.writeFloat(anchorV);
        dest.writeInt(draggable ? 1 : 0);
        dest.writeFloat(zIndex);
        dest.writeInt(flat ? 1 : 0);
    }

    public static final Creator<MarkerOptions> CREATOR = new Creator<MarkerOptions>() {
        @Override
        public MarkerOptions createFromParcel(Parcel source) {
            MarkerOptions options = new MarkerOptions();
            options.position = ParcelHelper.readParcelable(source, LatLng.CREATOR);
            options.rotation = source.readFloat();
            IObjectWrapper icon = IObjectWrapper.Stub.asInterface(source.readStrongBinder());
            options.icon = icon == null ? null : new BitmapDescriptor(icon, 0);
            options.anchorU = source.readFloat();
            options.anchorV = source.readFloat();
            options.draggable = source.readInt() != 0;
            options.zIndex = source.readFloat();
            options.flat = source.readInt() != 0;
            return options;
        }

        @Override
        public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
}
