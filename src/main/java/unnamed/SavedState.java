package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends AbstractParcelable {
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelableCreatorFactory(29);
    public Bundle extras;
    public ParcelableItem[] items;
    public ParcelableExtra config;
    public int selectedIndex;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // 20293 is the id of the enclosing object header.
        int headerPosition = ParcelWriter.beginVariableData(parcel, 20293);
        Bundle bundle = this.extras;
        if (bundle != null) {
            // Field 1 is left out entirely when extras is null.
            int bundlePosition = ParcelWriter.beginVariableData(parcel, 1);
            parcel.writeBundle(bundle);
            ParcelWriter.finishVariableData(parcel, bundlePosition);
        }
        ParcelWriter.writeTypedArray(parcel, 2, this.items, i);
        // Field 3 declares a fixed 4-byte payload, filled by the writeInt that follows. The two
        // must stay together.
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.selectedIndex);
        ParcelWriter.writeParcelable(parcel, 4, this.config, i);
        // Closes the header opened at the start and records the total length.
        ParcelWriter.finishVariableData(parcel, headerPosition);
    }
}
