// Stand-in for Google Play services' fused location provider: the features a last-location read
// needs from the location service.
package unnamed;

import com.google.android.gms.common.Feature;

public final class Features {

    public static final Feature[] LAST_LOCATION_FEATURES = {new Feature("get_last_location_with_request", 1)};
}
