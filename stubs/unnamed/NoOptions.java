// Stand-in for Google Play services' fused location provider: the empty client options
// (Api.ApiOptions.NO_OPTIONS).
package unnamed;

public final class NoOptions implements LocationCallbacks {

    public static final NoOptions INSTANCE = new NoOptions();

    private NoOptions() {
    }
}
