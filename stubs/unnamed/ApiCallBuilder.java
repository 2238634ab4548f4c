// Stand-in for Google Play services' fused location provider: the description of a client call
// (TaskApiCall.Builder).
package unnamed;

import com.google.android.gms.common.Feature;

public final class ApiCallBuilder {

    public Feature[] features;
    public int methodKey;

    public static ApiCallBuilder builder() {
        return new ApiCallBuilder();
    }

    /** The description itself is the call the client runs. */
    public ApiCallBuilder build() {
        // Returns the builder itself, where the real TaskApiCall.Builder.build makes a separate
        // TaskApiCall.
        return this;
    }
}
