// Stand-in for Google Play services' fused location provider: the features a last-location read
// needs, under the name MainActivity uses.
package unnamed;

import com.google.android.gms.common.Feature;

public final class LocationFeatures {

    public static final Feature[] REQUIRED = Features.LAST_LOCATION_FEATURES;
}
