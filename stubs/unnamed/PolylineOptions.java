// Stand-in for the Google Maps client of Google Play services: the options of a new polyline
// (PolylineOptions), parcelled to the renderer, which keeps them as the polyline's state.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries no points, visibility or caps, unlike Play services' PolylineOptions.
 */
public final class PolylineOptions implements Parcelable {
    public float width = 10.0F;
    public int color = 0xff000000;
    public boolean geodesic;
    public float zIndex;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeInt(color);
        dest.writeInt(geodesic ? 1 : 0);
        dest.writeFloat(zIndex);
    }

    public static final Creator<PolylineOptions> CREATOR = new Creator<PolylineOptions>() {
        @Override
        public PolylineOptions createFromParcel(Parcel source) {
            PolylineOptions options = new PolylineOptions();
            options.width = source.readFloat();
            options.color = source.readInt();
            options.geodesic = source.readInt() != 0;
            options.zIndex = source.readFloat();
            return options;
        }

        @Override
        public PolylineOptions[] newArray(int size) {
            return new PolylineOptions[size];
        }
    };
}
